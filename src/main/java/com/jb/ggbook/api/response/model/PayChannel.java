/*
 * Describes one payment channel read from JSON: the id from "pid", the name from "pname" and a fee
 * type from "feetype", each copied only when present and non-null.
 */
package com.jb.ggbook.api.response.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayChannel {
	
	private  int channelId;
	
	private String channelName;
	
	private int feeType;
	
	/**
	 * Leaves id and fee type at 0 and name null, for filling through the setters.
	 */
	public PayChannel() {}
	
	public PayChannel(JSONObject json) {
		if (json != null) {
			// A JSONException on "pid" skips the name and fee type, which stay at their defaults.
			try {
				parseChannelId(json);
				parseChannelName(json);
				parseFeeType(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}
	
	public int getFeeType() {
		return feeType;
	}

	public void parseChannelId(JSONObject json) throws JSONException {
		if (!json.isNull("pid")) {
			setChannelId(json.getInt("pid"));
		}
	}
	
	public void parseChannelName(JSONObject json) throws JSONException {
		if (!json.isNull("pname")) {
			setChannelName(json.getString("pname"));
		}
	}

	public void parseFeeType(JSONObject json) throws JSONException {
		if (!json.isNull("feetype")) {
			setFeeType(json.getInt("feetype"));
		}
	}
}
