/*
 * Empty package-private class with no fields or methods.
 */
package com.jb.book.readerui;

class ReaderPlaceholder {
}
