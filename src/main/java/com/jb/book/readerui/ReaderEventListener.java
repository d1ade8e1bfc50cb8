/*
 * Callbacks for selection cancel, resource release, volume-key paging and theme changes.
 */
package com.jb.book.readerui;

public interface ReaderEventListener {

	public boolean cancelSelStatus();

	public void onReleaseRes();

	public void volumeDownPage();

	public void volumePrevPage();

	public void changeTheme(ThemeStyle style);
}
