/*
 * Turns a JSON byte payload into a user-info response usable as a Control: the bytes become a
 * JSONObject, an optional "href" is stored, and a UserInfo is built from the same object.
 */
package com.jb.ggbook.api.response;

import com.jb.ggbook.api.response.model.UserInfo;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse implements Control {
	private String href;
	private UserInfo userInfo;

	public UserInfoResponse(byte[] bs) {
		try {
			JSONObject json = new JSONObject(new String(bs));
			parseHref(json);
			parseUserInfo(json);
		} catch (JSONException e) {
			// Rethrown without a throws clause, carrying a fixed message in place of the parser's
			// own.
			throw sneakyThrow(new JSONException("!!!!!DCUserInfo解释JSON数据异常!!!!!"));
		}

	}

	@Override
	public int getType() {

		return 20010;
	}

	@Override
	public ImageElement getItem(int idx) {

		return null;
	}

	@Override
	public int getCount() {
		return 0;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void parseHref(JSONObject json) {
		try {
			if (!json.isNull("href")) {
				setHref(json.getString("href"));
			}
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
	}

	public void parseUserInfo(JSONObject json) {
		UserInfo userInfo = new UserInfo(json);
		setUserInfo(userInfo);
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast lets a checked exception escape undeclared; the method never returns, so
		// callers write throw before it to satisfy the compiler.
		throw (T) thrown;
	}

}
