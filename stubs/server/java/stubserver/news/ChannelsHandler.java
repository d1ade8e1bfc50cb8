/*
 * Stand-in for the news app's other channels, from data/news/channels. On live.example the live
 * programmes: /now/category/{c}/programs/date/{yyyy-MM-dd}/app the games of that day,
 * .../programs/app all, .../programs/status/living[/app] those playing (category 0 is all; a game's
 * "start" is in minutes from now); news.example /now/information their banner. The opinion column
 * on news.example (the app puts /v/.../isnight/{0|1} before "/Interface/"): IHuQiang.ashx the poll,
 * IHuQiangComments.ashx?id=&n= its comments, IHuQiangPost.ashx?id=&side=s|o&c= a vote with its
 * comment (kept and counted); api.example /n/_{next}/Interface/IQDHotCommentList.ashx and
 * IQDSortedList.ashx its hot comments and ranking. The search over the channels' articles
 * (news.example [/n/_{next}]/kw/_{word}/Interface/INewsList.ashx, "r" [next page or "0"]); the
 * articles that the offline download asks of news.example (answered as api.news.example does); the
 * weather by city (api.example /Interface/IWeather.ashx?c=); the specials (app.news.example
 * /news/api/category/0/20, /news/api/special/{start}/10?hot=1|category=); the recommended apps
 * (api.newsapp.example /news/api/apps/{start}/10); the morning and evening push lists that a push
 * report opens (api.news.example /push/{am|pm}, their articles named in data/news/push.json); the
 * feedback that ACRA posts (reports.example /news/report, kept; GET lists them).
 */
package stubserver.news;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class ChannelsHandler implements StubServer.Handler {

    private static final Pattern LIVE = Pattern.compile("/now/category/(\\d+)/programs/(?:date/([\\d-]+)/)?(status/living/?)?(?:app)?$");
    private static final Pattern SEARCH = Pattern.compile("^(?:/n/_([^/]*))?/kw/_([^/]+)/.*Interface/INewsList\\.ashx$");
    private static final Pattern COLUMN = Pattern.compile("^/n/_([^/]*)/.*Interface/IQD(HotComment|Sorted)List\\.ashx$");
    private static final Pattern SPECIALS = Pattern.compile("/news/api/(category|special|apps)/(\\d+)/(\\d+)$");
    private static final Pattern PUSH = Pattern.compile("^/push/(am|pm)");
    private static final int COMMENT_PAGE = 20;
    private final ArticleHandler articles = new ArticleHandler();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final List<String> pollComments = new CopyOnWriteArrayList<>();
    private final int[] pollVotes = new int[2];

    @Override
    public String[] hosts() {
        return new String[] {"live.example", "news.example", "api.example", "app.news.example", "api.newsapp.example", "reports.example",
            "api.news.example"};
    }

    @Override
    public boolean accepts(String path) {
        return path.startsWith("/now/") || path.contains("/Interface/IHuQiang") || SEARCH.matcher(path).matches()
                || COLUMN.matcher(path).matches() || path.endsWith("/INewsContent.ashx") || path.endsWith("/Interface/IWeather.ashx")
                || path.startsWith("/news/api/") || path.equals("/news/report") || path.startsWith("/push/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        Object answer;
        try {
            Matcher m;
            if (path.endsWith("/INewsContent.ashx")) {
                articles.handle(exchange);
                return;
            } else if (path.equals("/now/information")) {
                answer = new JSONObject(StubServer.readData("news/channels/live.json")).getJSONObject("information");
            } else if ((m = LIVE.matcher(path)).find()) {
                answer = live(Integer.parseInt(m.group(1)), m.group(2), m.group(3) != null);
            } else if (path.contains("/Interface/IHuQiang")) {
                answer = poll(path, params);
            } else if ((m = COLUMN.matcher(path)).matches()) {
                answer = column(m.group(2).equals("HotComment") ? "hot" : "rank", m.group(1));
            } else if ((m = SEARCH.matcher(path)).matches()) {
                answer = search(m.group(2), m.group(1));
            } else if (path.endsWith("/Interface/IWeather.ashx")) {
                answer = weather(params.get("c"));
                if (answer == null) {
                    StubServer.reply(exchange, 404, "text/plain", "no such city".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if ((m = SPECIALS.matcher(path)).find()) {
                answer = specials(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), params);
            } else if ((m = PUSH.matcher(path)).find()) {
                answer = pushList(m.group(1));
            } else if (path.equals("/news/report")) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    reports.add(params.isEmpty() ? new String(StubServer.body(exchange), StandardCharsets.UTF_8) : new JSONObject(params).toString());
                }
                answer = new JSONArray(reports);
            } else {
                StubServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        StubServer.replyText(exchange, "application/json", answer.toString());
    }

    /** The games of a category (0: all) on one day (all without a day), or those playing now. */
    private static JSONObject live(int category, String day, boolean living) throws IOException, JSONException {
        JSONArray all = new JSONObject(StubServer.readData("news/channels/live.json")).getJSONArray("games");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        JSONArray games = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject game = new JSONObject(all.getJSONObject(i).toString());
            long start = now + game.getLong("start") * 60000;
            long end = start + game.getLong("minutes") * 60000;
            game.put("st", start).put("et", end);
            if ((category == 0 || category == game.getInt("cat")) && (day == null || day.equals(format.format(new Date(start))))
                    && (!living || (start < now && end > now))) {
                games.put(game);
            }
        }
        return new JSONObject().put("l", games);
    }

    private synchronized JSONObject poll(String path, Map<String, String> params) throws IOException, JSONException {
        JSONObject data = new JSONObject(StubServer.readData("news/channels/poll.json"));
        String id = data.getString("id");
        JSONArray comments = data.getJSONArray("comments");
        if (path.endsWith("/Interface/IHuQiangPost.ashx")) {
            boolean support = "s".equals(params.get("side"));
            pollVotes[support ? 0 : 1]++;
            pollComments.add((support ? "#我是正方#" : "#我是反方#") + params.getOrDefault("c", ""));
        }
        int agree = 0;
        for (int i = 0; i < comments.length(); i++) {
            agree += comments.getString(i).startsWith("#我是正方#") ? 1 : 0;
        }
        for (String posted : pollComments) {
            agree += posted.startsWith("#我是正方#") ? 1 : 0;
        }
        if (path.endsWith("/Interface/IHuQiangComments.ashx")) {
            JSONArray all = new JSONArray();
            for (int i = pollComments.size() - 1; i >= 0; i--) {
                all.put(new JSONObject().put("c", pollComments.get(i)));
            }
            for (int i = 0; i < comments.length(); i++) {
                all.put(new JSONObject().put("c", comments.getString(i)));
            }
            int from = Integer.parseInt(params.getOrDefault("n", "0"));
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(all.length(), from + COMMENT_PAGE); i++) {
                page.put(all.get(i));
            }
            return new JSONObject().put("d", page).put("r", new JSONArray().put(agree).put(all.length() - agree).put(all.length()));
        }
        String base = "http://news.example/Interface/";
        JSONObject poll = new JSONObject().put("id", data.getInt("id")).put("t", data.getString("t")).put("i", data.getString("i"))
                .put("cu", base + "IHuQiangComments.ashx?id=" + id)
                .put("scus", base + "IHuQiangPost.ashx?id=" + id + "&side=s&c=")
                .put("scuo", base + "IHuQiangPost.ashx?id=" + id + "&side=o&c=");
        JSONObject support = data.getJSONObject("s");
        JSONObject oppose = data.getJSONObject("o");
        support.put("v", support.getInt("v") + pollVotes[0]);
        oppose.put("v", oppose.getInt("v") + pollVotes[1]);
        return poll.put("s", support).put("o", oppose);
    }

    /** A page of the column's hot comments or ranking after the offset "next"; "r" [next page or "", count]. */
    private static JSONObject column(String which, String next) throws IOException, JSONException {
        JSONArray all = new JSONObject(StubServer.readData("news/channels/column.json")).getJSONArray(which);
        int from = next.isEmpty() ? 0 : Integer.parseInt(next);
        int end = Math.min(all.length(), from + COMMENT_PAGE);
        return new JSONObject().put("cu", "http://news.example/Interface/IHuQiang.ashx").put("d", slice(all, from, COMMENT_PAGE))
                .put("r", new JSONArray().put(end < all.length() ? String.valueOf(end) : "").put(all.length()));
    }

    /** The articles of every channel whose title or summary holds the word, a page at a time. */
    private static JSONObject search(String word, String next) throws IOException, JSONException {
        JSONArray found = new JSONArray();
        for (int channel = 0; StubServer.dataFile("news/channel-" + channel + ".json").isFile(); channel++) {
            JSONArray all = new JSONObject(StubServer.readData("news/channel-" + channel + ".json")).getJSONArray("d");
            for (int i = 0; i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (item.optString("t").contains(word) || item.optString("s").contains(word)) {
                    found.put(item);
                }
            }
        }
        int from = next == null || next.length() < 2 ? 0 : Integer.parseInt(next.substring(1));
        int end = Math.min(found.length(), from + NewsHandler.PAGE_SIZE);
        JSONArray page = new JSONArray();
        for (int i = from; i < end; i++) {
            page.put(found.get(i));
        }
        return new JSONObject().put("d", page).put("r", new JSONArray().put(end < found.length() ? "o" + end : "0"));
    }

    /** The articles of the morning or evening push list, as the channel lists give them. */
    private static JSONObject pushList(String which) throws IOException, JSONException {
        JSONArray ids = new JSONObject(StubServer.readData("news/push.json")).getJSONArray(which);
        JSONArray items = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            items.put(ArticleHandler.listItem(ids.getString(i)));
        }
        return new JSONObject().put("d", items);
    }

    /** The four days' forecast of the city (the default city for none), or null for a city unknown. */
    private static JSONObject weather(String city) throws IOException, JSONException {
        JSONObject data = new JSONObject(StubServer.readData("news/channels/weather.json"));
        String name = city == null || city.isEmpty() ? data.getString("default") : city;
        JSONArray days = data.getJSONObject("cities").optJSONArray(name);
        if (days == null) {
            return null;
        }
        Date now = new Date();
        return new JSONObject().put("c", name).put("ti", new SimpleDateFormat("yyyy/MM/dd").format(now))
                .put("ut", new SimpleDateFormat("HH:mm").format(now)).put("d", days);
    }

    private static JSONArray specials(String what, int start, int count, Map<String, String> params) throws IOException, JSONException {
        if (what.equals("apps")) {
            return slice(new JSONArray(StubServer.readData("news/channels/apps.json")), start, count);
        }
        JSONObject data = new JSONObject(StubServer.readData("news/channels/specials.json"));
        if (what.equals("category")) {
            return slice(data.getJSONArray("categories"), start, count);
        }
        JSONArray all = data.getJSONArray("specials");
        JSONArray wanted = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject special = all.getJSONObject(i);
            if (params.containsKey("category") ? special.getJSONObject("category").getString("_id").equals(params.get("category"))
                    : special.optBoolean("hot")) {
                wanted.put(special);
            }
        }
        return slice(wanted, start, count);
    }

    private static JSONArray slice(JSONArray all, int start, int count) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(all.length(), start + count); i++) {
            page.put(all.get(i));
        }
        return page;
    }
}
