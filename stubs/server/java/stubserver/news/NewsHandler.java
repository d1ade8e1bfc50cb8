/*
 * Stand-in for the news app's servers: the channel lists with their headline slides
 * (api.news.example .../t/{channel}/n/{after}/Interface/INewsList.ashx, 20 articles a page after
 * the article named in {after}), the ads (api.news.example .../Interface/IAd.ashx, funid 4 by ad
 * type, funid 5 by position), the newest version (update.example /Interface/IVersion.ashx, only when
 * newer than the version asked about, else an empty answer, which the app reads as none; asked over
 * HTTPS, versionCheckScheme() tells how the last came) with its
 * file (update.example /download/{name}, from data/news/download) and the newest push report
 * (push.example /IReportList4.aspx).
 * Everything is read from data/news; the reports posted to push.example are kept and served next.
 */
package stubserver.news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class NewsHandler implements StubServer.Handler {

    static final int PAGE_SIZE = 20;
    private static final Pattern LIST = Pattern.compile("/t/(\\d+)/n/(?:_(\\d+)_\\d+/)?.*Interface/INewsList\\.ashx");
    private final List<String> postedReports = new CopyOnWriteArrayList<>();
    private volatile String versionCheckScheme;

    @Override
    public String[] hosts() {
        return new String[] {"api.news.example", "update.example", "push.example"};
    }

    /** The scheme ("http" or "https") the last version check came by. */
    public String versionCheckScheme() {
        return versionCheckScheme;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        try {
            Matcher list = LIST.matcher(path);
            if (list.find()) {
                StubServer.replyText(exchange, "application/json", page(Integer.parseInt(list.group(1)), list.group(2)).toString());
            } else if (path.endsWith("/Interface/IAd.ashx")) {
                StubServer.replyText(exchange, "application/json", ads(params).toString());
            } else if (path.endsWith("/Interface/IVersion.ashx")) {
                versionCheckScheme = exchange instanceof HttpsExchange ? "https" : "http";
                JSONObject newer = version(params.get("v"));
                StubServer.replyText(exchange, "application/json", newer == null ? "" : newer.toString());
            } else if (path.startsWith("/download/") && StubServer.dataFile("news" + path).isFile()) {
                StubServer.reply(exchange, 200, "application/vnd.android.package-archive",
                        java.nio.file.Files.readAllBytes(StubServer.dataFile("news" + path).toPath()));
            } else if (path.endsWith("/IReportList4.aspx")) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    postedReports.add(new String(StubServer.body(exchange), StandardCharsets.UTF_8).trim());
                }
                StubServer.replyText(exchange, "text/plain", newestReport());
            } else {
                StubServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page of the channel's articles after the article "after" (from the start without one). */
    static JSONObject page(int channel, String after) throws IOException, JSONException {
        JSONObject data = new JSONObject(StubServer.readData("news/channel-" + channel + ".json"));
        JSONArray all = data.getJSONArray("d");
        int start = 0;
        if (after != null) {
            start = all.length();
            for (int i = 0; i < all.length(); i++) {
                if (after.equals(all.getJSONObject(i).getString("id"))) {
                    start = i + 1;
                }
            }
        }
        int end = Math.min(all.length(), start + PAGE_SIZE);
        JSONArray items = new JSONArray();
        for (int i = start; i < end; i++) {
            items.put(all.getJSONObject(i));
        }
        JSONObject page = new JSONObject();
        page.put("d", items);
        page.put("r", new JSONArray(Arrays.asList(String.valueOf(all.length()), String.valueOf(all.length() - end))));
        if (after == null && data.has("p")) {
            page.put("p", data.getJSONArray("p"));
        }
        return page;
    }

    private static JSONObject ads(Map<String, String> params) throws IOException, JSONException {
        JSONObject data = new JSONObject(StubServer.readData("news/ads.json"));
        boolean byPosition = "5".equals(params.get("funid"));
        List<String> wanted = Arrays.asList(String.valueOf(byPosition ? params.get("pos") : params.get("type")).split(","));
        JSONArray all = data.getJSONArray(byPosition ? "positions" : "ads");
        JSONArray ads = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            if (wanted.contains(String.valueOf(ad.getInt(byPosition ? "adPositon" : "adType")))) {
                ads.put(ad);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("serverTime", String.valueOf(System.currentTimeMillis() / 1000));
        reply.put("adDailyTimes", data.getInt("adDailyTimes"));
        reply.put("ads", ads);
        return reply;
    }

    /** The newest version ("l": it may not be put off), or null when the version asked about is not older. */
    static JSONObject version(String asked) throws IOException, JSONException {
        JSONObject newest = new JSONObject(StubServer.readData("news/version.json"));
        return asked != null && compare(asked, newest.getString("v")) >= 0 ? null : newest;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** "type|id|title|summary|url|source": the last report posted, else the last in the file. */
    private String newestReport() throws IOException {
        if (!postedReports.isEmpty()) {
            return postedReports.get(postedReports.size() - 1);
        }
        String[] lines = StubServer.readData("news/push.txt").trim().split("\n");
        return lines[lines.length - 1].trim();
    }
}
