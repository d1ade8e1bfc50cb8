/*
 * Describes an image gallery: header text, the images to page through and a list of related
 * entries, all parsed from one JSON object. The JSON constructor reads the header first because it
 * sets imagePrefix, which is prepended to every relative image path in the "d" and "ed" arrays.
 * Image URLs are compared after stripSuffix removes the size endings, so differently sized copies
 * of one picture match. Only the title and the images survive parceling; the other fields come
 * back as their defaults.
 */
package com.evrotia.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrotia.app.common.ImageUrlHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图集列表
 */
public class ViewPagerImageList implements Parcelable {

    private boolean initialized = false;

    private String title = "";

    private String imagePrefix = "";

    private String shareTitle = "";

    private String content = "";

    private String url = "";

    private String shareUrl = "";

    private ArrayList<NewsLink> images = new ArrayList<NewsLink>();

    private ArrayList<NewsLink> extras = new ArrayList<NewsLink>();

    public ViewPagerImageList() {

    }

    public ViewPagerImageList(JSONObject j) throws JSONException {
        // Order matters: parseImages and parseExtras read imagePrefix, which is still "" until
        // parseHeader runs. "d" and "ed" must both be present as arrays, or a JSONException is
        // thrown.
        parseHeader(j);
        parseImages(j);
        parseExtras(j);
    }

    /**
     * 获取图片列表
     * 
     * @return
     */
    public ArrayList<NewsLink> getImages() {
        return images;
    }

    /**
     * 获取分享URL
     * 
     * @return
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * 获取URL
     * 
     * @return
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获得标题
     * 
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /** The gallery's text ("c"). */
    public String getDescription() {
        return content;
    }

    /**
     * 获取指定索引的图片
     * 
     * @param index
     * @return
     */
    public NewsLink getImage(int index) {
        return images.get(index);
    }

    /**
     * 清空图片列表
     */
    public void clearImages() {
        images.clear();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 添加图片
     * 
     * @param title
     * @param url
     */
    public void addImage(String title, String url) {
        images.add(new NewsLink(title, url));
    }

    /**
     * 解析列表
     * 
     * @param j
     * @throws JSONException
     */
    private void parseExtras(JSONObject j) throws JSONException {
        JSONArray jsonArray = j.getJSONArray("ed");
        NewsLink entry;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            int tid = jo.optInt("tid");
            int id = jo.optInt("id");
            // Unlike the images, extras get only the prefix and are not passed through
            // ImageUrlHelper.
            String link = imagePrefix + jo.optString("i");
            String linkTitle = jo.optString("t");
            entry = new NewsLink(tid, id, link, linkTitle);
            extras.add(entry);
        }
    }

    /**
     * 查找指定URL的图片的索引
     * 
     * @param url
     * @return
     */
    public int indexOfImage(String url) {
        // Returns the position of the first image whose stripped URL equals the stripped argument,
        // or -1 for an empty argument or no match; "a_480.jpg" finds an image stored as
        // "a_968.jpg".
        String key = stripSuffix(url);
        if (images == null || TextUtils.isEmpty(url)) {
            return -1;
        }
        int result = 0;
        for (NewsLink link : images) {
            String imgUrl = stripSuffix(link.getUrl());
            if (key.equals(imgUrl)) {
                return result;
            }
            ++result;
        }
        return -1;
    }

    /**
     * 只保留URL的前缀
     * 
     * @param url
     * @return
     */
    public static String stripSuffix(String url) {
        if (url == null) {
            return "";
        }
        // Each suffix is removed wherever it occurs, not only at the end; null becomes "".
        return url.replace("_307.jpg", "").replace("_480.jpg", "").replace("_968.jpg", "");
    }

    /**
     * 获得指定索引的图片URL
     * 
     * @param index
     * @return
     */
    public String getStrippedImageUrl(int index) {
        // Out-of-range indexes give null instead of throwing, unlike getImage.
        if (index >= 0 && index < images.size()) {
            return stripSuffix(images.get(index).getUrl());
        }
        return null;
    }

    /**
     * 解析图片列表
     * 
     * @param j
     * @throws JSONException
     */
    private void parseImages(JSONObject j) throws JSONException {
        JSONArray jsonArray = j.getJSONArray("d");
        NewsLink entry;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            String linkTitle = jo.optString("t");
            String link = imagePrefix + jo.optString("i");
            // The prefixed path goes through ImageUrlHelper before storing, so the stored URL is
            // the helper's result, not the raw path.
            link = ImageUrlHelper.getLargeImageUrl(link);
            entry = new NewsLink(linkTitle, link);
            images.add(entry);
        }
    }

    /**
     * 解析标题
     * 
     * @param j
     */
    private void parseHeader(JSONObject j) {
        // optString yields "" for a missing key, so these header fields hold text after parsing.
        title = j.optString("t");
        shareTitle = j.optString("sh");
        imagePrefix = j.optString("i");
        content = j.optString("c");
        url = j.optString("cu");
        shareUrl = j.optString("scu");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the title, the image count, then a title and URL per image; the creator reads
        // back in exactly this order, so both sides must change together.
        dest.writeString(title);
        dest.writeInt(images.size());
        for (NewsLink il : images) {
            dest.writeString(il.getTitle());
            dest.writeString(il.getUrl());
        }
    }

    public static final Parcelable.Creator<ViewPagerImageList> CREATOR = new Parcelable.Creator<ViewPagerImageList>() {
        @Override
        public ViewPagerImageList createFromParcel(Parcel source) {
            ViewPagerImageList entry = new ViewPagerImageList();
            entry.setTitle(source.readString());
            int size = source.readInt();
            String title;
            String url;
            for (int i = 0; i < size; ++i) {
                title = source.readString();
                url = source.readString();
                // addImage stores the URLs as read, so neither the prefix nor the helper is
                // applied a second time.
                entry.addImage(title, url);
            }
            return entry;
        }

        @Override
        public ViewPagerImageList[] newArray(int size) {
            return new ViewPagerImageList[size];
        }
    };
}
