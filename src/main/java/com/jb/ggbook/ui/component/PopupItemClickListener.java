/*
 * Handles a choice in the show-type popup. A new choice is stored in ReaderSettings and persisted,
 * and the top view label shows its tab title. When the current page has funId 4444 and a
 * BookshelfView on top, that view's adapter gets deleteItem with the chosen position. The arrow is
 * then reset and the window closed.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;
import com.jb.ggbook.ui.task.BasePage;

class PopupItemClickListener implements OnItemClickListener {
	private final TopViewClickListener topViewClickListener;
	private final PopupWindow window;

	PopupItemClickListener(TopViewClickListener topViewClickListener, PopupWindow window) {
		this.topViewClickListener = topViewClickListener;
		this.window = window;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Choosing the type already in effect changes nothing and only closes the window.
		if(ReaderSettings.bsShowType == position){
			window.dismiss();
			return;
		}
		ReaderSettings.bsShowType = position;
		// The position indexes tabTitles directly, which matches because TopViewClickListener
		// builds the popup list from the same array.
		String item = BookListManager.tabTitles[position];
		SettingsStore.getInstance().setBsShowType(ReaderSettings.bsShowType);
		if (item != null) {
			topViewClickListener.topView.bsShowTypeText.setText(item);
			BasePage controller = PageManager.getInstance().getCurrentController();
			if (null != controller) {
				int funId = controller.getFunId();
				if (4444 == funId) {
					ComponentCallback fragment = controller.getTopPage();
					if (fragment instanceof BookshelfView) {
						BookshelfAdapter adapter = (BookshelfAdapter) ((BookshelfView) fragment).getAdapter();
						adapter.deleteItem(position);
					}
				}
			}
		}
		topViewClickListener.topView.bsShowTypeImg.setBackgroundDrawable(topViewClickListener.topView.getContext().getResources().getDrawable(R.drawable.bs_arrow_down));
		window.dismiss();
	}
}
