/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jb.ggbook.mini.view;

class UnusedPlaceholder {
}
