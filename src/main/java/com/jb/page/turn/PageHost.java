/*
 * Supplies the view, current page and callbacks a page-turn animation draws against.
 */
package com.jb.page.turn;

import com.widget.page.PageData;
import com.widget.page.PageView;

public interface PageHost {
	PageView getDrawingObserver();
	PageData getCurrentPage();
	void onDrawStop(PageAnimation anim);
	void onTabPage(int orientation, int direction);
}
