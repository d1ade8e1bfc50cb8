/*
 * Pairs a book id with a menu id read from the "bookid" and "menuid" JSON keys; a missing or null
 * key leaves 0, and a JSONException on "bookid" leaves menuId unread as well.
 */
package com.jb.ggbook.api.response.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMenuRef {

	// 书籍ID
	private int bookId;

	// 菜单ID
	private int menuId;
	
	public BookMenuRef(JSONObject json) {
		// Null input leaves both ids at 0.
		if (json != null) {
			try {
				parseBookId(json);
				parseMenuId(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public void parseBookId(JSONObject json) throws JSONException {
		if (!json.isNull("bookid")) {
			setBookId(json.getInt("bookid"));
		}
	}

	public void parseMenuId(JSONObject json) throws JSONException {
		if (!json.isNull("menuid")) {
			setMenuId(json.getInt("menuid"));
		}
	}
}
