package com.jb.ggbook.ui.component.tabitem;

import java.util.List;

/**
 * A recharge page: its pay items, a tip above them and the lines of tips below.
 */
public class PageInfo {
	private List<PageItem> items;
	private String tip;
	private String[] tips;

	public PageInfo(List<PageItem> items, String tip, String[] tips) {
		this.items = items;
		this.tip = tip;
		this.tips = tips;
	}

	public List<PageItem> getItems() {
		return items;
	}

	public String getTip() {
		return tip;
	}

	public String[] getTips() {
		return tips;
	}
}
