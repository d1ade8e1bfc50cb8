package com.jb.ggbook.ui.component.tabitem;

/**
 * One pay item of a recharge page: the id that is ordered and the title shown on its button.
 */
public class PageItem {
	private String id;
	private String title;

	public PageItem(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
