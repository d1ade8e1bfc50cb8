/*
 * Declares one callback that receives a URL string to act on.
 */
package com.evrotia.app.data;

public interface UrlHandler {
    public void onUrl(String url);
}
