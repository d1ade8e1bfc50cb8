/*
 * Opens the show-type popup under the top view when its selector is tapped. It does nothing while
 * the page with funId 4444 shows a BookshelfView whose adapter is in edit mode. Otherwise it turns
 * the arrow up, fills a focusable PopupWindow with a list of BookListManager.tabTitles, and
 * attaches three listeners that reach the top view through this object. A tap on the outer view, a
 * choice from the list, and dismissal each turn the arrow back down.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;
import com.jb.ggbook.ui.task.BasePage;

class TopViewClickListener implements OnClickListener {
	final TopView topView;

	TopViewClickListener(TopView topView) {
		this.topView = topView;
	}

@Override
public void onClick(View v) {
	BasePage controller = PageManager.getInstance().getCurrentController();
	if (null != controller) {
		int id = controller.getFunId();
		if (4444 == id) {
			ComponentCallback fragment = controller.getTopPage();
			if (fragment instanceof BookshelfView) {
				BookshelfAdapter listAdapter = (BookshelfAdapter) ((BookshelfView) fragment).getAdapter();
				if (null != listAdapter) {
					if (listAdapter.isEditMode()) {
						return;
					}
				}
			}
		}
	}
	topView.bsShowTypeImg.setBackgroundDrawable(topView.getContext().getResources().getDrawable(R.drawable.bs_arrow_up));
	// 初始化布局
	// PopupWindow顶层布局
	LayoutInflater inflater = (LayoutInflater) (topView.getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View popupView = inflater.inflate(R.layout.popupwindow_bs_show_type, null, true);
	// 定义PopupWindow实例
	final PopupWindow window = new PopupWindow(popupView, topView.llBSShowType.getWidth() + topView.llBSShowType.getWidth() / 2, topView.llBSShowType.getHeight() * 5, true);
	window.setBackgroundDrawable(new BitmapDrawable());
	// 对PopupWindow中的内容添加点击事件
	popupView.setOnClickListener(new PopupViewClickListener(this, window));

	ListView listView = (ListView) popupView.findViewById(R.id.bs_show_type_lv);
	ShowTypeAdapter adapter = new ShowTypeAdapter(topView.context, BookListManager.tabTitles);
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new PopupItemClickListener(this, window));
	// 设置PopupWindow弹框效果和action
	window.setOutsideTouchable(true);
	window.setFocusable(true);
	window.setOnDismissListener(new PopupDismissListener(this, window));
	// The popup hangs below the top view, shifted from the selector's left edge by a third of its
	// width and 2 px down; a left edge of 300 and a width of 90 give an x offset of 270.
	window.showAsDropDown(topView.topView, topView.llBSShowType.getLeft() - topView.llBSShowType.getWidth() / 3, 2);
}
}
