/*
 * Fills a News record from a compact JSON article payload whose fields use short keys. A
 * first-page payload sets the title, time, summary, media and share data plus the body text; a
 * restOfBody payload sets only the remaining body. Article id and relative path are set in both
 * cases.
 */
package com.evrotia.app.entity;

import com.evrotia.app.db.News;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem2 extends News {

    private static final Pattern scriptPattern = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern stylePattern = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
    private static final Pattern tagPattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public NewsItem2(JSONObject json, int articleId, boolean restOfBody) throws Exception {
        setArticleId(articleId);
        setHttpRelativePath(getId(json));

        // With restOfBody true, every key except "i" and "c" is ignored. A missing required key
        // throws JSONException out of the constructor.
        if (!restOfBody) {
            setFirstPageContent(getContent(json));
            // The time text must follow the yyyy/MM/dd HH:mm pattern; a mismatch throws
            // ParseException.
            setTime(dateFormat.parse(json.getString("ti")));
            setTitle(json.getString("t"));
            // Set to null when "n" is above zero and to an empty string otherwise, so later code
            // can tell the two cases apart.
            setRestContent(hasComments(json) ? null : "");
            setCommentUrl(getCoverUrl(json));
            setIntroduction(json.getString("su"));
            setSource(json.getString("s"));
            setVideoUrl(json.getString("vu"));
            // Each "{id}" in the "sh" template becomes the article id. For example, template
            // ".../{id}" with id 42 gives ".../42".
            setShareUrl(getShareUrl(json, articleId));
            // Comments are allowed unless "nc" is true.
            setAllowComment(!json.getBoolean("nc"));
        }
        else {
            setRestContent(getContent(json));
        }
    }

    public static boolean hasComments(JSONObject json) throws JSONException {
        return json.getInt("n") > 0;
    }

    public static String getContent(JSONObject json) throws JSONException {
        return json.getString("c");
    }

    public static String getId(JSONObject json) throws JSONException {
        return json.getString("i");
    }

    public static String getCoverUrl(JSONObject json) throws JSONException {
        return json.getString("cu");
    }

    public static String getShareUrl(JSONObject json, int articleId) throws JSONException {
        return json.getString("sh").replace("{id}", String.valueOf(articleId));
    }
}
