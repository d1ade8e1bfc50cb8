/*
 * Stand-in for the live rooms' servers. Comments of a room (api.example and api.live.example
 * /comment/program/{room}/...: the newest 20, older or newer than a comment, posted as JSON to
 * .../text) start from data/live/comments-{room}.json; posted comments and uploaded voice clips
 * (multipart POST to /UploadImg.php, fields n, lid, c and the file, kept and served back under
 * /files/{name}) join them, so later lists return them.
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

    static final int TEXT = 1, VOICE = 2;
    private static final Pattern COMMENTS = Pattern.compile("/comment/program/(\\d+)/(text|default/(20|prev|next)(?:/(\\d+))?)$");
    private final Map<Long, List<JSONObject>> comments = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis() / 1000);

    @Override
    public String[] hosts() {
        return new String[] {"api.example", "api.live.example", "upload.live.example", "upload.sports.example"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Matcher comment = COMMENTS.matcher(path);
            if (comment.find()) {
                long room = Long.parseLong(comment.group(1));
                if ("text".equals(comment.group(2))) {
                    JSONObject posted = new JSONObject(new String(StubServer.body(exchange), StandardCharsets.UTF_8));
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

    synchronized JSONObject add(long room, int type, String name, String content, long parent) throws IOException, JSONException {
        JSONObject c = new JSONObject().put("id", ids.incrementAndGet()).put("prt", parent).put("t", type)
                .put("st", System.currentTimeMillis()).put("s", 0).put("n", name).put("c", content).put("f", "");
        comments(room).add(0, c);
        return c;
    }

    /** "20": the newest 20; "prev": the 20 older than id, newest first; "next": those newer than id, oldest first. */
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
            if (out.length() < 20 && ("20".equals(which) || c.getLong("id") < pivot)) {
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

    private static String text(Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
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
