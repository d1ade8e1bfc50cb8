/*
 * Package-private class that declares no fields or methods.
 */
package com.jb.book.readerui;

class ReaderConstantsHolder {
}
