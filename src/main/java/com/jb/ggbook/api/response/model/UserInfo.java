/*
 * Builds an account snapshot from one JSON object by running a separate parser for each key. Each
 * parser sets its field only when the key is present and not JSON null, so absent keys leave the
 * Java defaults (null, 0, false). The constructor calls the parsers in a fixed order inside one
 * try, so a JSONException from any of them stops the run, and every later field keeps its default.
 * The links array becomes a list of Link objects by splitting each entry on a double-pipe
 * separator.
 */
package com.jb.ggbook.api.response.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

  private String ggId;
  private String nickname;
  private int balance;                  //账户余额
  private int autoRenew;                //是否自动续订
  private int score;                    //分数
  private String phone;
  private boolean qqBound;
  private List links;

  /**
   * A null object yields an instance with every field at its default. A parse error is printed,
   * not rethrown, so callers get a partly filled object rather than an exception.
   */
  public UserInfo(JSONObject jsobj) {
    if (null != jsobj) {
      try {
        parseGgId(jsobj);
        parseNickname(jsobj);
        parsePhone(jsobj);
        parseBalance(jsobj);
        parseAutoRenew(jsobj);
        parseLinks(jsobj);
        parseQqBound(jsobj);
        parseScore(jsobj);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public String getGgId() {
    return ggId;
  }

  public void setBalance(int balance) {
    this.balance = balance;
  }

  public void setGgId(String ggId) {
    this.ggId = ggId;
  }

  public void setLinks(List links) {
    this.links = links;
  }

  public void parseGgId(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("gg")) {
      setGgId(jsobj.getString("gg"));
    }
  }

  public void setQqBound(boolean isQqBound) {
    this.qqBound = isQqBound;
  }

  public int getBalance() {
    return balance;
  }

  public void setAutoRenew(int autoRenew) {
    this.autoRenew = autoRenew;
  }

  public String getUserName() {
    return nickname;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void parseNickname(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("nickname")) {
      setNickname(jsobj.getString("nickname"));
    }
  }

  public int getAutoRenew() {
    return autoRenew;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void parsePhone(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("phone")) {
      setPhone(jsobj.getString("phone"));
    }
  }

  public List getLinks() {
    return links;
  }

  public void parseBalance(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("balance")) {
      // The value is read as a double and truncated toward zero, so 12.9 becomes 12 and -1.5
      // becomes -1.
      setBalance((int) jsobj.getDouble("balance"));
    }
  }

  public void parseAutoRenew(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("isauto")) {
      setAutoRenew(jsobj.getInt("isauto"));
    }
  }

  public boolean isQqBound() {
    return qqBound;
  }

  public int getScore() {
    return score;
  }

  public void parseQqBound(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("qqbind")) {
      setQqBound(jsobj.getBoolean("qqbind"));
    }
  }

  public void parseLinks(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("links")) {
      JSONArray linksArray = jsobj.getJSONArray("links");
      List result = new ArrayList();
      String[] items;
      Link link;
      for (int i = 0, count = linksArray.length(); i < count; i++) {
        // The regex escapes each pipe, so it splits on the literal two-character separator.
        // String.split drops trailing empty parts, so "a||b" gives two parts but "a||" gives only
        // one.
        items = linksArray.get(i).toString().split("\\|\\|");
        link = null;
        if (items.length == 1) {
          link = new Link(items[0]);
        } else if (items.length == 2) {
          link = new Link(items[0], items[1]);
        } else if (items.length == 3) {
          link = new Link(items[0], items[1], items[2]);
        } else if (items.length == 4) {
          link = new Link(items[0], items[1], items[2], items[3]);
        }
        // An entry that splits into more than four parts leaves link null, and that null is still
        // added, so list positions match the array.
        result.add(link);
      }
      setLinks(result);
    }
  }

  public void parseScore(JSONObject jsobj) throws JSONException {
    if (!jsobj.isNull("score")) {
      setScore(jsobj.getInt("score"));
    }
  }

}
