package com.jb.ggbook.ui;

/**
 * One entry of PageManager's page history: the page's request url, its title and its funid.
 */
public class HistoryItem {

	public String url;
	public String title;
	public int funid;

	public HistoryItem(String url, String title, int funid) {
		this.url = url;
		this.title = title;
		this.funid = funid;
	}
}
