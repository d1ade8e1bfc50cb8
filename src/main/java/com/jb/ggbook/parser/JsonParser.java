/*
 * Reads a JSON document from the stream and delivers it as a LoginResponse tagged with the
 * response type chosen by the dispatcher. A null stream returns with no callbacks. A read error, a
 * parse error, or a JSONException while building the response reports failure 5, and finish
 * follows.
 */
package com.jb.ggbook.parser;

import com.jb.ggbook.response.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;

public class JsonParser {

	public JsonParser(DataInputStream in, ParserListener callback, int responseType) {
		if (null == in) {
			return;
		}
		callback.onParserStart();
		// parseJson returns null on a read or JSON error, and that null is reported as a
		// failure.
		JSONObject json = parseJson(in);
		try {
			if (null == json) {
				callback.onParserFailure((byte) 5);
			} else {
				callback.onParserDataSuccess(new LoginResponse(json, responseType));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onParserFailure((byte) 5);
		} finally {
			callback.onParserFinish();
		}
	}
	
	/**
	 * Reads bytes until a zero byte or end of stream (read returns -1) and widens each byte to a
	 * char. Encoding those chars back as ISO-8859-1 restores the original bytes one for one, so
	 * the UTF-8 decode sees the raw data.
	 */
	private JSONObject parseJson(DataInputStream in) {
		JSONObject json = null;
		StringBuffer buf = new StringBuffer();
		try {
			int c;
			while ((c = in.read()) > 0) {
				buf.append((char)c);
			}
			String jsonString = new String(buf.toString().getBytes("ISO-8859-1"),"UTF-8");
			json = new JSONObject(jsonString);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
