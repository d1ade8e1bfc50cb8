/*
 * Immutable topic entry read from a JSON object in its constructor. Every key except "isTop" is
 * required, and a missing or mistyped one throws JSONException. "isTop" defaults to false when
 * absent, and the category is the "name" field of the nested "category" object.
 */
package com.evrotia.app.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicItem {

    private boolean top;
    private int id;
    private String name;
    private String category;
    private String intro;
    private String image;
    private int order;
    private String link;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public boolean isTop() {
        return top;
    }

    public String getLink() {
        return link;
    }

    public TopicItem(JSONObject json) throws JSONException, ParseException {
        id = json.getInt("_id");
        name = json.getString("name");
        image = json.getString("image");
        intro = json.getString("intro");
        link = json.getString("link");
        category = json.getJSONObject("category").getString("name");
        top = json.optBoolean("isTop");
        order = json.getInt("no");
    }

    public String getCategory() {
        return category;
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

}
