/*
 * Stand-in for the news app's article servers: what a news item opens. On api.news.example (the
 * app puts /v/{version}/imei/.../isnight/{0|1} before "/Interface/", or adds them to the query) the
 * article (.../id/{id}/t/{channel}/st/0/p/{position}/n/Interface/INewsContent.ashx, its second
 * page .../n/1/Interface/INewsContent.ashx), the comments (Interface/IComment.ashx?id=&t=, s= a
 * page size, n= the page after the first; post Interface/ICommentPost.ashx?id=&t=&c=, p= the
 * quoted comment; vote Interface/ICommentVote.ashx), the photo channels (Interface/IPicList.ashx?t=,
 * after= the last id shown) and a photo set (.../id/{id}/t/{channel}/Interface/IPicContent.ashx);
 * on app.news.example the special topics (/special/{name}.html) and plain pages (/page/{name}.html);
 * on images.example the pictures (/news/articles/..., /photos/..., the list thumbnails
 * /news/{channel}/..., /news/{specials|apps|live}/..., the headline slides /slides/... and the ads
 * /ads/...), a small solid PNG whose colour follows the picture's name. Articles take title, time,
 * summary and share link from the list items in data/news/channel-*.json and their bodies from
 * data/news/articles; comments posted and votes are kept and served back.
 */
package stubserver.news;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class ArticleHandler implements StubServer.Handler {

    static final String API = "http://api.news.example/Interface/";
    private static final Pattern ARTICLE = Pattern.compile("/id/(\\d+)/t/(\\d+)/st/0/(?:p/-?\\d+/n/|n/(1)/).*Interface/INewsContent\\.ashx");
    private static final Pattern PHOTO_SET = Pattern.compile("/id/(\\d+)/t/(\\d+)/.*Interface/IPicContent\\.ashx");
    private static final Pattern PAGE = Pattern.compile("/(special|page)/(\\w+)\\.html");
    private static final Pattern PICTURE = Pattern.compile("^/(news/articles/|photos/|slides/|ads/|news/\\w+/\\w+\\.png$)");
    private static final int PHOTO_PAGE = 8;
    private static final int COMMENT_PAGE = 20;

    /** Comments posted, newest first, by article id. */
    private final Map<String, List<JSONArray>> posted = new ConcurrentHashMap<>();
    private final Map<String, Integer> votes = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    @Override
    public String[] hosts() {
        return new String[] {"api.news.example", "app.news.example", "images.example"};
    }

    @Override
    public boolean accepts(String path) {
        return path.endsWith("/INewsContent.ashx") || path.endsWith("/IPicContent.ashx") || path.contains("/Interface/IComment")
                || path.endsWith("/Interface/IPicList.ashx") || PAGE.matcher(path).matches()
                || PICTURE.matcher(path).find();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        try {
            Matcher m;
            if ((m = ARTICLE.matcher(path)).find()) {
                StubServer.replyText(exchange, "application/json", article(m.group(1), m.group(3) != null).toString());
            } else if ((m = PHOTO_SET.matcher(path)).find()) {
                StubServer.replyText(exchange, "application/json", photoSet(m.group(1), m.group(2)).toString());
            } else if (path.endsWith("/Interface/IPicList.ashx")) {
                StubServer.replyText(exchange, "application/json", photoPage(params.get("t"), params.get("after")).toString());
            } else if (path.endsWith("/Interface/IComment.ashx")) {
                StubServer.replyText(exchange, "application/json", comments(params).toString());
            } else if (path.endsWith("/Interface/ICommentPost.ashx")) {
                StubServer.replyText(exchange, "application/json", post(params).toString());
            } else if (path.endsWith("/Interface/ICommentVote.ashx")) {
                votes.merge(params.get("p") + "/" + params.get("v"), 1, Integer::sum);
                StubServer.replyText(exchange, "application/json", new JSONObject().put("r", new JSONArray().put(1)).toString());
            } else if ((m = PAGE.matcher(path)).matches()) {
                String html = page(m.group(1), m.group(2));
                if (html == null) {
                    StubServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                } else {
                    StubServer.replyText(exchange, "text/html", html);
                }
            } else {
                StubServer.reply(exchange, 200, "image/png", picture(path));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list item with this id in any channel, or null. */
    static JSONObject listItem(String id) throws IOException, JSONException {
        for (int channel = 0; StubServer.dataFile("news/channel-" + channel + ".json").exists(); channel++) {
            JSONArray all = new JSONObject(StubServer.readData("news/channel-" + channel + ".json")).getJSONArray("d");
            for (int i = 0; i < all.length(); i++) {
                if (id.equals(all.getJSONObject(i).getString("id"))) {
                    return all.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject data(String name) throws IOException, JSONException {
        return new JSONObject(StubServer.readData("news/articles/" + name + ".json"));
    }

    /** The first page of the article, or its second page ("c" only). */
    static JSONObject article(String id, boolean rest) throws IOException, JSONException {
        JSONObject item = listItem(id);
        if (item == null) {
            throw new IllegalArgumentException("no article " + id);
        }
        JSONObject bodies = data("articles");
        JSONObject body = bodies.has(id) ? bodies.getJSONObject(id) : bodies.getJSONObject("default");
        String title = item.getString("t");
        String summary = item.getString("s");
        StringBuilder html = new StringBuilder();
        if (rest) {
            paragraphs(html, body.getJSONArray("rest"), title, summary);
        } else {
            paragraphs(html, body.getJSONArray("first"), title, summary);
            JSONArray images = body.getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                html.append("<img src=\"").append(image.getString("file")).append("\" alt=\"")
                        .append(fill(image.getString("caption"), title, summary)).append("\"/>");
            }
        }
        JSONObject article = new JSONObject();
        article.put("id", id);
        article.put("tid", item.getInt("tid"));
        article.put("i", "http://images.example/news/articles/" + id + "/");
        article.put("c", html.toString());
        if (!rest) {
            article.put("t", title);
            article.put("ti", item.getString("ti"));
            article.put("su", summary);
            article.put("s", body.getString("source"));
            article.put("vu", body.getString("video"));
            article.put("sh", item.optString("sh"));
            article.put("n", body.getJSONArray("rest").length() > 0 ? 1 : 0);
            article.put("nc", body.optBoolean("noComment"));
        }
        // Both pages name the comments: the offline download reads them from each (OfflineNewsService.fillNews).
        article.put("cu", API + "IComment.ashx?id=" + id + "&t=" + item.getInt("tid"));
        return article;
    }

    private static void paragraphs(StringBuilder html, JSONArray parts, String title, String summary) throws JSONException {
        for (int i = 0; i < parts.length(); i++) {
            html.append("<p>").append(fill(parts.getString(i), title, summary)).append("</p>");
        }
    }

    private static String fill(String text, String title, String summary) {
        return text.replace("{title}", title).replace("{summary}", summary);
    }

    /**
     * A page of comments, newest first: those posted, then those in the data file. "r" holds the
     * page count, the comments after this page and the total.
     */
    private JSONObject comments(Map<String, String> params) throws IOException, JSONException {
        String id = params.get("id");
        String channel = params.getOrDefault("t", "0");
        List<JSONArray> threads = threads(id);
        int size = params.containsKey("s") ? Integer.parseInt(params.get("s")) : COMMENT_PAGE;
        int start = Math.min(threads.size(), size * (params.containsKey("n") ? Integer.parseInt(params.get("n")) : 0));
        int end = Math.min(threads.size(), start + size);
        JSONArray page = new JSONArray();
        for (JSONArray thread : threads.subList(start, end)) {
            page.put(new JSONObject().put("b", thread));
        }
        String query = "id=" + id + "&t=" + channel;
        JSONObject reply = new JSONObject();
        reply.put("r", new JSONArray().put((threads.size() + size - 1) / size).put(threads.size() - end).put(threads.size()));
        reply.put("scu", API + "ICommentPost.ashx?" + query + "&c=");
        reply.put("sbcu", API + "ICommentPost.ashx?" + query + "&p=id&c=");
        reply.put("upu", API + "ICommentVote.ashx?" + query + "&v=1&p=id&");
        reply.put("dou", API + "ICommentVote.ashx?" + query + "&v=-1&p=id&");
        reply.put("d", page);
        return reply;
    }

    /** The threads of an article, posted ones first; each comment gets its id and floor. */
    private List<JSONArray> threads(String id) throws IOException, JSONException {
        JSONObject data = data("comments");
        JSONArray stored = data.has(id) ? data.getJSONArray(id) : data.getJSONArray("default");
        List<JSONArray> threads = new ArrayList<>(posted.getOrDefault(id, List.of()));
        for (int i = 0; i < stored.length(); i++) {
            JSONArray thread = new JSONArray(stored.getJSONArray(i).toString());
            JSONObject comment = thread.getJSONObject(0);
            comment.put("id", id + "-" + i);
            comment.put("u", comment.getInt("u") + votes.getOrDefault(id + "-" + i + "/1", 0));
            comment.put("d", comment.getInt("d") + votes.getOrDefault(id + "-" + i + "/-1", 0));
            threads.add(thread);
        }
        for (int i = 0; i < threads.size(); i++) {
            threads.get(i).getJSONObject(0).put("f", String.valueOf(threads.size() - i));
        }
        return threads;
    }

    /** Keeps a comment ("c"), quoting the thread of comment "p" when given; an empty one is refused. */
    private JSONObject post(Map<String, String> params) throws IOException, JSONException {
        String id = params.get("id");
        String text = params.getOrDefault("c", "").trim();
        if (id == null || text.isEmpty()) {
            return new JSONObject().put("r", new JSONArray().put(0));
        }
        JSONArray thread = new JSONArray();
        String commentId = "p" + nextId.getAndIncrement();
        thread.put(new JSONObject().put("id", commentId).put("n", "手机网友").put("c", text).put("u", 0).put("d", 0)
                .put("ti", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date())));
        if (params.containsKey("p")) {
            for (JSONArray quoted : threads(id)) {
                if (params.get("p").equals(quoted.getJSONObject(0).getString("id"))) {
                    for (int i = 0; i < quoted.length(); i++) {
                        thread.put(quoted.get(i));
                    }
                }
            }
        }
        posted.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>()).add(0, thread);
        return new JSONObject().put("r", new JSONArray().put(1)).put("id", commentId);
    }

    private static JSONArray photoSets(String channel) throws IOException, JSONException {
        JSONObject data = data("photos");
        return data.has(String.valueOf(channel)) ? data.getJSONArray(String.valueOf(channel)) : new JSONArray();
    }

    /** A page of the channel's photo sets after the set "after"; "r" holds how many follow it. */
    private static JSONObject photoPage(String channel, String after) throws IOException, JSONException {
        JSONArray sets = photoSets(channel);
        int start = 0;
        if (after != null && !after.isEmpty()) {
            start = sets.length();
            for (int i = 0; i < sets.length(); i++) {
                if (after.equals(String.valueOf(sets.getJSONObject(i).getLong("id")))) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(sets.length(), start + PHOTO_PAGE);
        JSONArray items = new JSONArray();
        for (int i = start; i < end; i++) {
            JSONObject set = sets.getJSONObject(i);
            items.put(new JSONObject().put("id", set.getLong("id")).put("tid", Integer.parseInt(channel)).put("t", set.getString("t"))
                    .put("i", "http://images.example/photos/" + set.getLong("id") + "/1_307.jpg"));
        }
        return new JSONObject().put("d", items).put("r", new JSONArray().put(sets.length() - end));
    }

    /** A photo set with its images and the channel's other sets ("ed"). */
    private static JSONObject photoSet(String id, String channel) throws IOException, JSONException {
        JSONArray sets = photoSets(channel);
        JSONObject reply = new JSONObject();
        JSONArray others = new JSONArray();
        for (int i = 0; i < sets.length(); i++) {
            JSONObject set = sets.getJSONObject(i);
            if (id.equals(String.valueOf(set.getLong("id")))) {
                String query = "id=" + id + "&t=" + channel;
                reply.put("t", set.getString("t")).put("sh", set.getString("t")).put("c", set.getString("c"))
                        .put("i", "http://images.example/photos/").put("cu", API + "IComment.ashx?" + query)
                        .put("scu", API + "ICommentPost.ashx?" + query + "&c=");
                JSONArray images = new JSONArray();
                JSONArray captions = set.getJSONArray("images");
                for (int j = 0; j < captions.length(); j++) {
                    images.put(new JSONObject().put("t", captions.getString(j)).put("i", id + "/" + (j + 1)));
                }
                reply.put("d", images);
            } else {
                others.put(new JSONObject().put("tid", Integer.parseInt(channel)).put("id", set.getLong("id"))
                        .put("t", set.getString("t")).put("i", set.getLong("id") + "/1_307.jpg"));
            }
        }
        if (!reply.has("d")) {
            throw new IllegalArgumentException("no photo set " + id);
        }
        return reply.put("ed", others);
    }

    /** A special topic listing its articles, or a plain page; null when there is none. */
    private static String page(String kind, String name) throws IOException, JSONException {
        JSONObject data = data("specials");
        JSONObject all = data.getJSONObject(kind.equals("special") ? "specials" : "pages");
        if (!all.has(name)) {
            return null;
        }
        JSONObject page = all.getJSONObject(name);
        StringBuilder html = new StringBuilder("<html><head><title>").append(page.getString("t"))
                .append("</title></head><body><h1>").append(page.getString("t")).append("</h1>");
        if (page.has("items")) {
            html.append("<ul>");
            JSONArray items = page.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                String id = items.getString(i);
                JSONObject item = listItem(id);
                if (item != null) {
                    html.append("<li><a href=\"news://").append(id).append("\">").append(item.getString("t")).append("</a>")
                            .append(item.getString("s")).append("</li>");
                }
            }
            html.append("</ul>");
        } else {
            html.append("<p>").append(page.getString("c")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** A 64x48 PNG in a colour taken from the picture's name (size suffixes left out). */
    static byte[] picture(String path) throws IOException {
        String name = path.replaceFirst("_\\d{3,}\\.jpg$", "");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
