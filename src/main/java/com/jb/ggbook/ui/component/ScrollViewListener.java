/*
 * Callbacks raised on sideways scrolling (onScrolled) and on a scroll reset.
 */
package com.jb.ggbook.ui.component;

public interface ScrollViewListener {
	
	/**
	 * 当用户左右滚动时触发
	 */
	void onScrolled();
	
	void onScrollReset();
}
