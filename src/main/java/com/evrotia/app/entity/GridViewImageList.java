/*
 * Holds a paged list of pictures parsed from a JSON response and passes that list between Android
 * components as a Parcelable. parse and the JSON constructor both go through parseData, which
 * appends the entries of the "d" array to items and then reads the total from "r". An empty "d"
 * array stops before the total is touched. Items build up across calls until clear() resets the
 * list and the counters, and getLastId reports the id of the newest entry for requesting the
 * following page.
 */
package com.evrotia.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridViewImageList implements Parcelable {

    private int total;

    private boolean hasMore = false;

    /** 图片列表 */
    private List<PictureItem> items = new ArrayList<PictureItem>();

    public GridViewImageList() {
    }

    public GridViewImageList(Parcel in) {
        items = in.readArrayList(PictureItem.class.getClassLoader());
    }

    public GridViewImageList(JSONObject j) throws JSONException {
        parseData(j);
    }

    /**
     * Returns false for a null object or an empty "d" array and leaves items and total as they
     * were; otherwise the entries are read before the pager.
     */
    private boolean parseData(JSONObject j) throws JSONException {
        if (j == null) {
            return false;
        }
        JSONArray l = j.getJSONArray("d");
        if (l == null || l.length() == 0) {
            return false;
        }
        parseItems(l);
        parsePager(j);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 解析分页信息
     * 
     * @param j JSONObject
     * @throws JSONException
     */
    private void parsePager(JSONObject j) throws JSONException {
        // The first element of "r" is the total; hasMore is true only for a positive count, so [0]
        // gives false and [12] gives true.
        JSONArray r = j.getJSONArray("r");
        this.total = r.getInt(0);
        hasMore = total > 0;
    }

    /**
     * 解析图片信息
     * 
     * @throws JSONException
     */
    private void parseItems(JSONArray l) throws JSONException {
        PictureItem item;
        // Appends rather than replaces, so each parsed page extends the existing list.
        for (int i = 0; i < l.length(); ++i) {
            JSONObject j = l.getJSONObject(i);
            String url = j.getString("i");
            String title = j.getString("t");
            // 添加item
            long id = j.getLong("id");
            int cid = j.getInt("tid");
            item = new PictureItem(url, title, id, cid);
            items.add(item);
        }
    }

    public int getTotal() {
        return total;
    }

    /**
     * 清空图片列表
     */
    public void clear() {
        items.clear();
        hasMore = false;
        total = 0;
    }

    /**
     * 获得图片列表数据
     * 
     * @return List<PictureItem>
     */
    /** The id of the last item, where the next page starts; "" while there is none. */
    public String getLastId() {
        return items.isEmpty() ? "" : String.valueOf(items.get(items.size() - 1).getId());
    }

    public List<PictureItem> getItems() {
        return items;
    }

    /**
     * 置图片列表数据
     * 
     * @param list List<PictureItem>
     */
    public void setItems(List<PictureItem> list) {
        items = list;
    }


    public boolean parse(JSONObject j) throws JSONException {
        return parseData(j);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the item list is written; the Parcel constructor reads it back with PictureItem's
        // class loader, so the two sides must change together.
        dest.writeList(items);
    }

    public static final Parcelable.Creator<GridViewImageList> CREATOR = new Parcelable.Creator<GridViewImageList>() {
        @Override
        public GridViewImageList createFromParcel(Parcel source) {
            return new GridViewImageList(source);
        }

        @Override
        public GridViewImageList[] newArray(int size) {
            return null;
        }
    };

}
