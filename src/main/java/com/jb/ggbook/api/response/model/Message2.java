/*
 * Reads one message entry from a JSON object: a numeric id from "msgid", then title, submit time,
 * image id and link as strings. Each key is copied only when present and non-null; the five steps
 * share one try, so a JSONException, for example a non-numeric "msgid", is printed and leaves
 * every later field null.
 */
package com.jb.ggbook.api.response.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Message2 {
	
	// 消息ID
	private int messageId;
	
	// 标题
	private String title;
	
	// 提交时间
	private String submitTime;
	
	// 图片 id
	private String imgId;
	
	// 链接
	private String link;
	
	public Message2(JSONObject json) {
		// With a null object nothing is parsed: messageId stays 0 and all strings stay null.
		if (json != null) {
			try {
				parseMessageId(json);
				parseTitle(json);
				parseSubmitTime(json);
				parseImgId(json);
				parseLink(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	
	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void parseMessageId(JSONObject json) throws JSONException {
		if (!json.isNull("msgid")) {
			// The id comes from the key "msgid".
			setMessageId(json.getInt("msgid"));
		}
	}

	public void parseTitle(JSONObject json) throws JSONException {
		if (!json.isNull("title")) {
			setTitle(json.getString("title"));
		}
	}

	public void parseSubmitTime(JSONObject json) throws JSONException {
		if (!json.isNull("submittime")) {
			// The submit time is stored as the raw server string, with no parsing or trimming.
			setSubmitTime(json.getString("submittime"));
		}
	}
	
	public void parseImgId(JSONObject json) throws JSONException {
		if (!json.isNull("imgid")) {
			setImgId(json.getString("imgid"));
		}
	}

	public void parseLink(JSONObject json) throws JSONException {
		if (!json.isNull("link")) {
			setLink(json.getString("link"));
		}
	}
}
