/*
 * Fills a login profile from a JSON object whose keys are capitalised (ID, Mobile, Name, Sid). Key
 * lookups are case-sensitive, so other spellings leave the fields null. Each parser sets its field
 * only when the key exists with a non-null value. A JSONException from any parser propagates out
 * of the constructor and stops the remaining ones.
 */
package com.jb.ggbook.response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

  private String id;
  private String name;
  private String sid;
  private String mobile;

  public UserProfile(JSONObject jsobj) throws JSONException {
    parseId(jsobj);
    parseMobile(jsobj);
    parseName(jsobj);
    parseSid(jsobj);
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void parseId(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("ID")) {
      setId(jsobj.getString("ID"));
    }
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public void parseMobile(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("Mobile")) {
      setMobile(jsobj.getString("Mobile"));
    }
  }

  public String getSid() {
    return sid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void parseName(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("Name")) {
      setName(jsobj.getString("Name"));
    }
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public void parseSid(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("Sid")) {
      setSid(jsobj.getString("Sid"));
    }
  }

}
