/*
 * Wraps a login reply: the constructor reads a profile, a message, a password and an account from
 * one JSON object. Each is set only when its key is present and not null. Unlike UserInfo, a
 * JSONException is not caught here, so any parse failure aborts construction. The type code is
 * supplied by the caller and returned unchanged by getType.
 */
package com.jb.ggbook.response;

import org.json.JSONException;
import org.json.JSONObject;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;

public class LoginResponse implements Control {

  private UserProfile profile;
  private String password;
  private String message;
  private String account;

  private int type;

  /**
   * 初始化登录响应对象
   *
   * @param jsobj
   * @param type
   * @throws JSONException
   */
  public LoginResponse(JSONObject jsobj, int type) throws JSONException {
    this.type = type;
    // jsobj must not be null, because the first isNull call would throw a NullPointerException.
    parseProfile(jsobj);
    parseMessage(jsobj);
    parsePassword(jsobj);
    parseAccount(jsobj);
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public ImageElement getItem(int index) {
    return null;
  }

  public void setProfile(UserProfile profile) {
    this.profile = profile;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void parseProfile(JSONObject jsobj) throws JSONException {
    // ggInfo takes precedence: when both keys are present userInfo is ignored, and when neither
    // is, the profile stays null.
    if (!jsobj.isNull("ggInfo")) {
      JSONObject ggInfoObj = jsobj.getJSONObject("ggInfo");
      setProfile(new UserProfile(ggInfoObj));
    } else if (!jsobj.isNull("userInfo")) {
      JSONObject userInfoObj = jsobj.getJSONObject("userInfo");
      setProfile(new UserProfile(userInfoObj));
    }
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void parseMessage(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("msg")) {
      setMessage(jsobj.getString("msg"));
    }
  }

  public UserProfile getProfile() {
    return profile;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getAccount() {
    return account;
  }

  public void parsePassword(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("pass")) {
      setPassword(jsobj.getString("pass"));
    }
  }

  public String getMessage() {
    return message;
  }

  public void parseAccount(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("account")) {
      setAccount(jsobj.getString("account"));
    }
  }

  public String getPassword() {
    return password;
  }

}
