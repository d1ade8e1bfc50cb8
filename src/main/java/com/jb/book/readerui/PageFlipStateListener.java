/*
 * Queries and a completion notice a flip view uses around page turns.
 */
package com.jb.book.readerui;

public interface PageFlipStateListener {
	public boolean isPageLoading();
	public boolean canTurnNext();
	public boolean onFlipFinished();
	public boolean isPageLocked();
}
