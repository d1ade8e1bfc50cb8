/*
 * Adds previous- and next-page flip callbacks to the flip-state contract.
 */
package com.jb.book.readerui;

public interface PageFlipListener extends PageFlipStateListener {

	public void onPrevPageFlip(boolean hasPage);
	public void onNextPageFlip(boolean hasPage);

}
