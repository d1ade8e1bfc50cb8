/*
 * Single-method callback that is handed a selected keyword string.
 */
package com.jb.ggbook.ui.component;

public interface TextCallback {
	
	void onKeywordSelected(String keyword);
	
}
