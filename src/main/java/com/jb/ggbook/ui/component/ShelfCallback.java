/*
 * Declares an empty interface; implementing it adds no methods or behaviour.
 */
package com.jb.ggbook.ui.component;

public abstract interface ShelfCallback {
}
