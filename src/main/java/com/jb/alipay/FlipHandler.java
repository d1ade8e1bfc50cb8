package com.jb.alipay;

import org.json.JSONException;
import org.json.JSONObject;

public class FlipHandler {

	/**
	 * Reads "key=value" pairs split by separator into a JSONObject; a value keeps any further "="
	 * (such as the quoted, signed content of a pay result).
	 */
	public static JSONObject toJson(String content, String separator) throws JSONException {
		JSONObject json = new JSONObject();
		for (String pair : content.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				json.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return json;
	}
}
