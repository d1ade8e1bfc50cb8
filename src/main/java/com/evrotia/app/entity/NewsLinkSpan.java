/*
 * Clickable span that sends a tapped link either to the native article screen or to a web page
 * screen. onClick first tries handleNewsUrl, which recognizes article urls on mapped hosts,
 * confirms the article with an asynchronous JSON request and then opens ContentActivity_. Every
 * other path ends in openSpecialPage, which hands the raw url plus the span's own channel and news
 * ids to SpecialActivity_.
 */
package com.evrotia.app.entity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrotia.app.news.ContentActivity_;
import com.evrotia.app.news.SpecialActivity_;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NewsLinkSpan extends ClickableSpan {

    /**
     * Group 1 is everything between the scheme and the last slash before newscontent, and group 2
     * is the nid digits. For "<host>/nba/newscontent.aspx?x=1&nid=77" these are "<host>/nba" and
     * "77". Without an http or https scheme nothing matches.
     */
    private static final Pattern urlPattern = Pattern.compile("^(?:https?://)(.+)/(?:ip)?newscontent\\.(?:aspx|php)\\?(?:.*&)?nid=(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Keys are lower-case host names, some followed by one path segment; several keys share a
     * channel id.
     */
    private static final HashMap<String, Integer> channelIdByDomain = new HashMap<String, Integer>();

    static {
        channelIdByDomain.put("health.3g.cn", 6);
        channelIdByDomain.put("lady.3g.cn/baby", 6);
        channelIdByDomain.put("lady.3g.net.cn/health", 6);
        channelIdByDomain.put("mp3.3g.cn", 9);
        channelIdByDomain.put("sports.3g.cn", 10);
        channelIdByDomain.put("ent.3g.cn", 11);
        channelIdByDomain.put("game.3g.cn", 12);
        channelIdByDomain.put("astro.3g.cn", 23);
        channelIdByDomain.put("lady.3g.net.cn/astro", 23);
        channelIdByDomain.put("joke.3g.cn", 24);
        channelIdByDomain.put("mobile.3g.cn", 25);
        channelIdByDomain.put("acg.3g.cn", 26);
        channelIdByDomain.put("caijing.3g.cn", 28);
        channelIdByDomain.put("auto.3g.cn", 32);
        channelIdByDomain.put("travel.3g.cn", 46);
        channelIdByDomain.put("love.3g.cn", 70);
        channelIdByDomain.put("lady.3g.cn/love", 70);
        channelIdByDomain.put("lady.3g.net.cn/love", 70);
        channelIdByDomain.put("soft.3g.cn", 76);
        channelIdByDomain.put("cq.3g.cn", 89);
        channelIdByDomain.put("house.3g.cn", 102);
        channelIdByDomain.put("edu.3g.cn", 103);
        channelIdByDomain.put("qd.3g.cn", 112);
        channelIdByDomain.put("digi.3g.cn", 121);
        channelIdByDomain.put("sports.3g.cn/cba", 74);
        channelIdByDomain.put("sports.3g.cn/nba", 21);
        channelIdByDomain.put("news.3g.cn", 18);
        channelIdByDomain.put("junshi.3g.cn", 29);
        channelIdByDomain.put("qw.3g.cn", 73);
        channelIdByDomain.put("fashion.3g.cn", 22);
        channelIdByDomain.put("gd.3g.cn", 90);
    }

    private final String url;
    private final Activity activity;

    private final long newsId;
    private final int channelId;

    public NewsLinkSpan(Activity activity, String url, long newsId, int channelId) {
        this.url = url;
        this.activity = activity;
        this.newsId = newsId;
        this.channelId = channelId;
    }

    @Override
    public void onClick(View widget) {
        // When handleNewsUrl returns true, the choice of screen is deferred to its request
        // callback, so each click opens only one screen.
        if (!handleNewsUrl()) {
            openSpecialPage();
        }
    }

    /**
     * Opens known news links in the content page once the article is confirmed to load.
     * Returns false if the url is not a recognized news link.
     */
    private boolean handleNewsUrl() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Matcher matcher = urlPattern.matcher(url);

        if (!matcher.find()) {
            return false;
        }

        // Lower-cased because the map keys are lower case, so a capitalized host still resolves.
        String domain = matcher.group(1).toLowerCase();
        String nid = matcher.group(2);

        Log.i("parseUrl", "domain:" + domain + " nid:" + nid);

        if (!channelIdByDomain.containsKey(domain)) {
            return false;
        }

        final int channelId = channelIdByDomain.get(domain);

        // These locals are taken from the url and shadow the fields, which only the special page
        // uses.
        final int newsId;
        try {
            // A nid too long for an int throws NumberFormatException. Like nid 0, it returns
            // false, which falls back to the special page.
            newsId = Integer.parseInt(nid);
            if (newsId <= 0) {
                return false;
            }
        }
        catch (Exception e) {
            return false;
        }

        // The parsed id and channel fill the request url. The callback does not read the response
        // content, only whether it parsed as JSON.
        String firstPageUrl = String.format("http://news.example/id/%d/t/%d/st/0/p/%d/n/Interface/INewsContent.ashx", newsId, channelId, -1);

        AQuery requester = new AQuery(activity);
        
        requester.ajax(firstPageUrl, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);

                // A null result, as when the request fails or the body is not JSON, opens the raw
                // url instead.
                if (json == null) {
                    openSpecialPage();
                }
                else {
                    openContentPage(channelId, newsId);
                }
            };
        });
        
        // Returned before the callback runs, so onClick does not also open the special page.
        return true;
    }

    private void openContentPage(int channelId, int newsId) {
        new ContentActivity_.IntentBuilder(activity).setChannelId(channelId).setNewsId(newsId).start();
    }

    private void openSpecialPage() {
        Intent intent = new Intent();
        intent.setClass(activity, SpecialActivity_.class);
        intent.putExtra("special_url", url);
        intent.putExtra("channelId", channelId);
        // newsId goes in as a long extra and channelId as an int, so readers must use the matching
        // getters.
        intent.putExtra("newsId", newsId);
        activity.startActivity(intent);
    }
}
