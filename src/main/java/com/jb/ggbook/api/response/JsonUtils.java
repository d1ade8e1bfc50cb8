/*
 * Static helpers that read a JSON property with a default, 0 or the empty string, when the key is
 * absent or JSON null, and that wrap an object as an ImageElement.
 */
package com.jb.ggbook.api.response;

import com.jb.ggbook.richtext.element.ImageElement;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils
{
	
	public static int readInt(String propName,JSONObject jsonObj){
		try {
			return jsonObj.isNull(propName) ? 0 : jsonObj.getInt(propName);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	public static String readString(String propName,JSONObject jsonObj){
		try {
			return jsonObj.isNull(propName) ? "" : jsonObj.getString(propName);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Unlike the readers, this method declares JSONException and lets it propagate.
	 */
	public static ImageElement parseItem(JSONObject jsonObj) throws JSONException {
		return new ImageElement(jsonObj);
	}
	
	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
