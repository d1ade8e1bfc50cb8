/*
 * Empty base type shared by the list and position response classes.
 */
package com.evrotia.app.adcache;

public class AdResponseBase
{
}
