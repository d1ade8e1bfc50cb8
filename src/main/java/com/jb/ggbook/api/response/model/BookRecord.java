/*
 * Reads one book record (id, name, cover image id, update time, recent-chapter url) from a JSON
 * object in that order, each step inside one try, so a JSONException is printed and leaves the
 * later fields unset.
 */
package com.jb.ggbook.api.response.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BookRecord {
	// 书籍ID
	private int bookId;

	// 书籍名称
	private String bookName;

	// 封面图片引用 id
	private String imgId;

	// 最近更新时间
	private String updateTime;

	// 最近更新章节 url
	private String recentlyUrl;
	
	private int sortOrder;
	
	public BookRecord(JSONObject json){
		// Null input leaves every field at its default, including a null book name, since
		// parseBookName is skipped.
		if (json != null) {
			try {
				parseBookId(json);
				parseBookName(json);
				parseImgId(json);
				parseUpdateTime(json);
				parseRecentlyUrl(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	public int getBookId() {
		return bookId;
	}

	public void setBookId(int id) {
		this.bookId = id;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String name) {
		this.bookName = name;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String id) {
		this.imgId = id;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String time) {
		this.updateTime = time;
	}

	public String getRecentlyUrl() {
		return recentlyUrl;
	}

	public void setRecentlyUrl(String url) {
		this.recentlyUrl = url;
	}

	public void parseBookId(JSONObject json) throws JSONException {
		if (!json.isNull("bookid")) {
			setBookId(json.getInt("bookid"));
		}
	}
	
	/**
	 * Unlike the other fields, a missing or null "bookname" yields "" instead of null, so the name
	 * is non-null whenever a non-null object was given and this step was reached.
	 */
	public void parseBookName(JSONObject json) throws JSONException {
		if (!json.isNull("bookname")) {
			setBookName(json.getString("bookname"));
		} else {
			setBookName("");
		}
	}
	
	public void parseImgId(JSONObject json) throws JSONException {
		// The image id is kept as a string, not an int.
		if (!json.isNull("imgid")) {
			setImgId(json.getString("imgid"));
		}
	}
	
	public void parseUpdateTime(JSONObject json) throws JSONException {
		if (!json.isNull("updatetime")) {
			setUpdateTime(json.getString("updatetime"));
		}
	}
	
	public void parseRecentlyUrl(JSONObject json) throws JSONException {
		if (!json.isNull("recentlyurl")) {
			setRecentlyUrl(json.getString("recentlyurl"));
		}
	}
	public int getSortOrder() {
		return sortOrder;
	}
	
	
}
