/*
 * Stand-in for the live rooms' servers. A room (data/live/rooms.json by id) has its header
 * (/live/program/{room}/stat: online and participant counts, the backing counts "v" [host, guest]
 * that /comment/program/{room}/support/host|guest adds to; /information: title, times, teams,
 * hosts, links) and its live text (/live/program/{room}/speech the newest 20, /prev/{id} the 20 older,
 * /next/{id} newer; ids start with the time in hex seconds). Flowers: PUT /comment/program/{room}/flower
 * opens a session (cookie vToken) holding the flowers earned (one each 180.9 s, at most 99, from the
 * room's "flowersAtStart"); POST .../flower with that cookie gives them to the host "content.to",
 * which adds to the host's count in /stat "h" and to the giver's line in .../rank/20. Comments of a room (api.example and api.live.example
 * /comment/program/{room}/...: the newest 20, older or newer than a comment, posted to .../text as
 * JSON by the rooms and as form fields by the news app's live preview; "t" 0 text, 1 picture, 2 voice) start from data/live/comments-{room}.json; posted comments and uploaded voice clips
 * (multipart POST to upload.live.example /UploadImg.php, fields n, lid, c and the file, kept and served back under
 * /files/{name}) join them, so later lists return them; comments.example /comment/{id} gives one
 * comment, for the chat rows that quote it. The rooms' sign-in (accounts.example, a plain stand-in):
 * POST /i/login/reg (FT_USER_ACCOUNT, FT_USER_PASS) registers a new name, /i/user/login (user_name,
 * user_passwd) answers the account for a registered name and its password. Team logos
 * (cache.example /now/logo/...) and album photos (photos.example /album/{room}/) are the images
 * under data/live/images/{host}/.
 */
package stubserver.live;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class LiveHandler implements StubServer.Handler {

    static final int TEXT = 0, VOICE = 2;
    private static final Pattern PROGRAM = Pattern.compile("/live/program/(\\d+)/(stat|information|speech|prev/(\\w*)|next/(\\w*))$");
    private static final Pattern SUPPORT = Pattern.compile("/comment/program/(\\d+)/support/(host|guest)$");
    private static final Pattern REPLY = Pattern.compile("^/comment/(\\d+)$");
    private static final Pattern FLOWER = Pattern.compile("/comment/program/(\\d+)/(flower|rank/20)$");
    static final long FLOWER_EVERY = 180900;
    private final Map<String, long[]> sessions = new ConcurrentHashMap<>();
    private JSONObject rooms;
    private static final Pattern COMMENTS = Pattern.compile("/comment/program/(\\d+)/(text|default/(\\d+|prev|next)(?:/(\\d+))?)$");
    private final Map<Long, List<JSONObject>> comments = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000);
    private final Map<String, String> accounts = new ConcurrentHashMap<>();

    @Override
    public String[] hosts() {
        return new String[] {"api.example", "api.live.example", "broadcast.example", "comments.example", "upload.live.example",
            "accounts.example", "cache.example", "photos.example"};
    }

    /** api.example is shared with the news app: this answers only the rooms' paths. */
    @Override
    public boolean accepts(String path) {
        return path.startsWith("/live/program/") || path.startsWith("/comment/")
                || path.endsWith("/UploadImg.php") || path.startsWith("/files/") || path.startsWith("/i/")
                || path.startsWith("/now/logo/") || path.startsWith("/album/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Matcher program = PROGRAM.matcher(path);
            Matcher support = SUPPORT.matcher(path);
            Matcher comment = COMMENTS.matcher(path);
            Matcher flower = FLOWER.matcher(path);
            Matcher reply = REPLY.matcher(path);
            java.io.File image = StubServer.dataFile("live/images/"
                    + exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "") + path);
            if (path.endsWith(".png") && image.isFile()) {
                StubServer.reply(exchange, 200, "image/png", java.nio.file.Files.readAllBytes(image.toPath()));
            } else if (path.startsWith("/i/")) {
                Map<String, String> form = StubServer.params(exchange);
                String name = form.getOrDefault("FT_USER_ACCOUNT", form.getOrDefault("user_name", ""));
                String password = form.getOrDefault("FT_USER_PASS", form.getOrDefault("user_passwd", ""));
                JSONObject answer = new JSONObject();
                if (path.equals("/i/login/reg")) {
                    boolean added = !name.isEmpty() && accounts.putIfAbsent(name, password) == null;
                    answer.put("msg", added ? "1:注册成功" : "0:该用户名已被注册");
                } else if (password.equals(accounts.get(name))) {
                    answer.put("name", name);
                } else {
                    answer.put("message", "用户名或密码错误");
                }
                StubServer.replyText(exchange, "application/json", answer.toString());
            } else if (reply.find()) {
                JSONObject quoted = find(Long.parseLong(reply.group(1)));
                if (quoted == null) {
                    StubServer.reply(exchange, 404, "text/plain", "no such comment".getBytes(StandardCharsets.UTF_8));
                } else {
                    // The one comment as a chat row quotes it: send time as text, the room's from, no image.
                    StubServer.replyText(exchange, "application/json", new JSONObject().put("id", quoted.getLong("id"))
                            .put("st", String.valueOf(quoted.getLong("st"))).put("n", quoted.getString("n"))
                            .put("c", quoted.getString("c")).put("f", quoted.optString("f")).put("rc", "").toString());
                }
            } else if (flower.find() && room(Long.parseLong(flower.group(1))) != null) {
                flower(exchange, room(Long.parseLong(flower.group(1))), flower.group(2));
            } else if (program.find()) {
                JSONObject room = room(Long.parseLong(program.group(1)));
                String what = program.group(2);
                Object answer = room == null ? null
                        : what.startsWith("prev/") || what.startsWith("next/") ? speeches(room, what.substring(0, 4), what.substring(5))
                        : "speech".equals(what) ? speeches(room, null, null) : room.get(what);
                if (answer == null) {
                    StubServer.reply(exchange, 404, "text/plain", ("no room " + program.group(1)).getBytes(StandardCharsets.UTF_8));
                } else {
                    StubServer.replyText(exchange, "application/json", answer.toString());
                }
            } else if (support.find() && room(Long.parseLong(support.group(1))) != null) {
                JSONArray votes = room(Long.parseLong(support.group(1))).getJSONObject("stat").getJSONArray("v");
                synchronized (votes) {
                    int side = "host".equals(support.group(2)) ? 0 : 1;
                    votes.put(side, votes.getInt(side) + 1);
                }
                StubServer.replyText(exchange, "application/json", votes.toString());
            } else if (comment.find()) {
                long room = Long.parseLong(comment.group(1));
                if ("text".equals(comment.group(2))) {
                    Map<String, String> form = StubServer.params(exchange);
                    JSONObject posted = form.containsKey("content") ? new JSONObject(form)
                            : new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
                    add(room, TEXT, posted.optString("nickname"), posted.optString("content"), posted.optLong("parentId"));
                    StubServer.reply(exchange, 201, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    StubServer.replyText(exchange, "application/json", page(room, comment.group(3), comment.group(4)).toString());
                }
            } else if (path.endsWith("/UploadImg.php") && "POST".equals(exchange.getRequestMethod())) {
                upload(exchange);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                StubServer.reply(exchange, 200, "application/octet-stream", files.get(path.substring(7)));
            } else {
                StubServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PUT opens a session, POST gives its flowers, GET rank/20 lists the givers, most first. */
    private void flower(HttpExchange exchange, JSONObject room, String what) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        if ("rank/20".equals(what)) {
            StubServer.replyText(exchange, "application/json", ranking(room).toString());
        } else if ("PUT".equals(method)) {
            String token = "vToken=" + ids.incrementAndGet();
            sessions.put(token, new long[] {System.currentTimeMillis(), room.optInt("flowersAtStart")});
            exchange.getResponseHeaders().add("Set-Cookie", token + "; Path=/");
            StubServer.replyText(exchange, "application/json", new JSONObject().put("c", room.optInt("flowersAtStart")).toString());
        } else {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            long[] session = cookie == null ? null : sessions.get(cookie.split(";")[0].trim());
            JSONObject posted = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
            JSONArray hosts = room.getJSONObject("information").getJSONArray("h");
            JSONArray counts = room.getJSONObject("stat").getJSONArray("h");
            int host = -1;
            for (int i = 0; i < hosts.length(); i++) {
                if (hosts.getJSONObject(i).getLong("id") == posted.getJSONObject("content").getLong("to")) {
                    host = i;
                }
            }
            long now = System.currentTimeMillis();
            int earned = session == null ? 0 : (int) Math.min(99, session[1] + (now - session[0]) / FLOWER_EVERY);
            if (host < 0 || earned <= 0) {
                StubServer.reply(exchange, 403, "text/plain", "no flowers to give".getBytes(StandardCharsets.UTF_8));
                return;
            }
            session[0] = now;
            session[1] = 0;
            synchronized (room) {
                JSONObject count = counts.getJSONObject(host);
                count.put("f", count.getInt("f") + earned);
                JSONObject givers = room.has("givers") ? room.getJSONObject("givers") : new JSONObject();
                String name = posted.optString("nickname");
                givers.put(name, givers.optInt(name) + earned);
                room.put("givers", givers);
            }
            StubServer.reply(exchange, 201, "application/json", new JSONObject().put("c", earned).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static JSONArray ranking(JSONObject room) throws JSONException {
        List<JSONObject> lines = new ArrayList<>();
        JSONObject givers = room.optJSONObject("givers");
        if (givers != null) {
            for (String name : givers.keySet()) {
                lines.add(new JSONObject().put("n", name).put("v", givers.getInt(name)));
            }
        }
        lines.sort((a, b) -> b.optInt("v") - a.optInt("v"));
        JSONArray out = new JSONArray();
        for (int i = 0; i < lines.size() && i < 20; i++) {
            out.put(lines.get(i));
        }
        return out;
    }

    /** The room from data/live/rooms.json, null for one it does not hold. */
    synchronized JSONObject room(long id) throws IOException, JSONException {
        if (rooms == null) {
            rooms = new JSONObject(StubServer.readData("live/rooms.json"));
        }
        return rooms.optJSONObject(String.valueOf(id));
    }

    /** The live text: the newest 20, newest first; "prev": the 20 older than id; "next": those newer than id, oldest first. */
    static JSONArray speeches(JSONObject room, String which, String id) throws JSONException {
        JSONArray all = room.getJSONArray("speeches");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            int order = id == null ? 0 : s.getString("id").compareTo(id);
            if ((which == null || "prev".equals(which) && order < 0) && out.length() < 20) {
                out.put(s);
            } else if ("next".equals(which) && order > 0) {
                out.put(s);
            }
        }
        if ("next".equals(which)) {
            JSONArray reversed = new JSONArray();
            for (int i = out.length() - 1; i >= 0; i--) {
                reversed.put(out.get(i));
            }
            return reversed;
        }
        return out;
    }

    /** The room's comments, newest first, read from its data file the first time. */
    synchronized List<JSONObject> comments(long room) throws IOException, JSONException {
        List<JSONObject> list = comments.get(room);
        if (list == null) {
            list = new ArrayList<>();
            if (StubServer.dataFile("live/comments-" + room + ".json").exists()) {
                JSONArray seed = new JSONArray(StubServer.readData("live/comments-" + room + ".json"));
                for (int i = 0; i < seed.length(); i++) {
                    list.add(seed.getJSONObject(i));
                }
            }
            comments.put(room, list);
        }
        return list;
    }

    /** A comment by id in any room that has been read. */
    synchronized JSONObject find(long id) throws JSONException {
        for (List<JSONObject> list : comments.values()) {
            for (JSONObject c : list) {
                if (c.getLong("id") == id) {
                    return c;
                }
            }
        }
        return null;
    }

    synchronized JSONObject add(long room, int type, String name, String content, long parent) throws IOException, JSONException {
        JSONObject c = new JSONObject().put("id", ids.incrementAndGet()).put("prt", parent).put("t", type)
                .put("st", System.currentTimeMillis()).put("s", 0).put("n", name).put("c", content).put("f", "");
        comments(room).add(0, c);
        return c;
    }

    /**
     * A number n: the newest n (the rooms ask 20, the live preview 30); "prev": the 20 older than
     * id, newest first; "next": those newer than id,
     * oldest first.
     */
    synchronized JSONArray page(long room, String which, String id) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        List<JSONObject> list = comments(room);
        long pivot = id == null ? 0 : Long.parseLong(id);
        if ("next".equals(which)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getLong("id") > pivot) {
                    out.put(list.get(i));
                }
            }
            return out;
        }
        for (JSONObject c : list) {
            boolean newest = which.matches("\\d+");
            if (out.length() < (newest ? Integer.parseInt(which) : 20) && (newest || "prev".equals(which) && c.getLong("id") < pivot)) {
                out.put(c);
            }
        }
        return out;
    }

    /** Keeps the clip and adds a voice comment whose content is the clip's URL. */
    private void upload(HttpExchange exchange) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(StubServer.body(exchange), type);
        byte[] file = parts.get("file");
        if (file == null || !parts.containsKey("lid")) {
            StubServer.reply(exchange, 400, "text/plain", "file and lid needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = ids.incrementAndGet() + ".amr";
        files.put(name, file);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String url = "http://" + host + "/files/" + name;
        add(Long.parseLong(text(parts, "lid")), VOICE, text(parts, "n"), url, 0);
        StubServer.replyText(exchange, "application/json", new JSONObject().put("url", url).put("c", text(parts, "c")).toString());
    }

    /** A text part of a multipart body, or "" when it is absent. */
    public static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
    }

    /** The parts of a multipart/form-data body by field name. */
    public static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
