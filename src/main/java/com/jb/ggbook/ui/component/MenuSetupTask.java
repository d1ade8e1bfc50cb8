/*
 * Runnable that first sets the popup's background colour and then sets up the read menu view with
 * the given ReaderHost. After that it toggles the app's menu with 0 and then calls closeMenu, in
 * that order.
 */
package com.jb.ggbook.ui.component;

import android.content.res.Resources;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.ReadMenuViewLite;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.viewlib.PopupLayout;

/**
 * 设置菜单界面的任务
 *
 */
class MenuSetupTask implements Runnable {

	final StartPageView view;
	final PopupLayout popupLayout;
	final Resources resources;
	final ReadMenuViewLite menuView;

	final ReaderHost config;

	MenuSetupTask(StartPageView view, PopupLayout popupLayout, Resources resources, ReadMenuViewLite menuView, ReaderHost config) {
		this.view = view;
		this.popupLayout = popupLayout;
		this.resources = resources;
		this.menuView = menuView;
		this.config = config;
	}

	@Override
	public void run() {
		this.popupLayout.setBackgroundColor(this.resources.getColor(R.color.tipbg));
		this.menuView.setup(this.config);
		GGBookMini.getInstance().toggleMenu(0);
		GGBookMini.getInstance().closeMenu();
	}
}
