/*
 * Stand-in for the servers of the older live rooms (port 88): room info with the teams' scores and
 * support votes (scoreboard.example /api/Livedata/NLEmceeSentenceTimely.ashx; votes come as
 * gb=4&vn1=option&v1=amount to the same path on data.sports.example and live.broadcast.example),
 * the host's live text (EmceeSentence.ashx: eid 0 the newest, od=0 those older than eid, od=1 those
 * newer, oldest first), chat (NLUserChat.ashx, paged the same way; posted through
 * chat.sports.example /goscore/Livedata/NLUserChatTimely.ashx, liked through chat.scores.example
 * /score/Livedata/UserChatVote.ashx?cid=) and the voice clips the chat links (/voice/{file}); a clip
 * recorded in a room (multipart POST to upload.sports.example /UploadImg.php: n, lid, c its length
 * in seconds, and the file) is kept and joins that room's chat as a voice message. The test screen's
 * real list (live.example /goscore/Livedata/LiveChannelList.ashx) lists these rooms, then the current
 * ones of data/live/rooms.json.
 * Rooms start from data/liveold/rooms.json; what is posted is kept and served back.
 */
package stubserver.liveold;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;
import stubserver.live.LiveHandler;

public class OldRoomsHandler implements StubServer.Handler {

    private JSONObject rooms;
    private final AtomicLong ids = new AtomicLong(900000);
    private final Map<String, byte[]> clips = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public String[] hosts() {
        return new String[] {"scoreboard.example", "data.sports.example", "live.broadcast.example",
            "chat.sports.example", "chat.scores.example", "upload.sports.example", "live.example"};
    }

    /** live.example is shared with the news app: this answers only the rooms' paths. */
    @Override
    public boolean accepts(String path) {
        return path.contains("/Livedata/") || path.startsWith("/voice/") || path.endsWith("/UploadImg.php");
    }

    @Override
    public int[] ports() {
        return new int[] {88};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = StubServer.params(exchange);
        try {
            synchronized (this) {
                if (path.startsWith("/voice/") && StubServer.dataFile("liveold/" + path.substring(7)).isFile()) {
                    StubServer.reply(exchange, 200, "audio/amr",
                            Files.readAllBytes(StubServer.dataFile("liveold/" + path.substring(7)).toPath()));
                    return;
                }
                if (path.startsWith("/voice/") && clips.containsKey(path.substring(7))) {
                    StubServer.reply(exchange, 200, "audio/amr", clips.get(path.substring(7)));
                    return;
                }
                if (path.endsWith("/LiveChannelList.ashx")) {
                    StubServer.replyText(exchange, "application/json",
                            new JSONObject().put("d", new JSONObject().put("d", channels())).toString());
                    return;
                }
                if (path.endsWith("/UploadImg.php")) {
                    upload(exchange);
                    return;
                }
                if (path.endsWith("/UserChatVote.ashx")) {
                    like(Long.parseLong(p.get("cid")));
                    StubServer.replyText(exchange, "text/plain", "1");
                    return;
                }
                JSONObject room = room(p.get("lid"));
                if (room == null) {
                    StubServer.reply(exchange, 404, "text/plain", ("no room " + p.get("lid")).getBytes(StandardCharsets.UTF_8));
                } else if (path.endsWith("/NLEmceeSentenceTimely.ashx") && "4".equals(p.get("gb"))) {
                    vote(room.getJSONObject("info"), p);
                    StubServer.replyText(exchange, "text/plain", "1");
                } else if (path.endsWith("/NLEmceeSentenceTimely.ashx")) {
                    StubServer.replyText(exchange, "application/json", new JSONObject().put("d", room.getJSONObject("info")).toString());
                } else if (path.endsWith("/EmceeSentence.ashx")) {
                    StubServer.replyText(exchange, "application/json", new JSONObject().put("d", page(room.getJSONArray("text"), p)).toString());
                } else if (path.endsWith("/NLUserChat.ashx")) {
                    JSONObject d = new JSONObject().put("up", page(room.getJSONArray("chat"), p));
                    StubServer.replyText(exchange, "application/json", new JSONObject().put("d", d).toString());
                } else if (path.endsWith("/NLUserChatTimely.ashx")) {
                    room.getJSONArray("chat").put(chat(p.get("n"), p.get("c")));
                    StubServer.replyText(exchange, "text/plain", "1");
                } else {
                    StubServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (JSONException | NumberFormatException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject room(String lid) throws IOException, JSONException {
        if (rooms == null) {
            rooms = new JSONObject(StubServer.readData("liveold/rooms.json"));
        }
        return lid == null ? null : rooms.optJSONObject(lid);
    }

    /** Items are kept oldest first; eid 0 gives the newest, od=0 those older than eid (newest first), od=1 those newer (oldest first). */
    static JSONArray page(JSONArray items, Map<String, String> p) throws JSONException {
        long eid = p.containsKey("eid") ? Long.parseLong(p.get("eid")) : 0;
        boolean newer = "1".equals(p.get("od"));
        int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20;
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(newer ? i : items.length() - 1 - i);
            long id = item.getLong("id");
            if (out.length() < count && (newer ? id > eid : eid == 0 || id < eid)) {
                out.put(item);
            }
        }
        return out;
    }

    /** Every room in the list's keys; "t" is the first word of the room's name. */
    private JSONArray channels() throws IOException, JSONException {
        room(null);
        JSONArray out = new JSONArray();
        for (String lid : new java.util.TreeSet<>(rooms.keySet())) {
            JSONObject info = rooms.getJSONObject(lid).getJSONObject("info");
            out.put(channel(Long.parseLong(lid), info.getString("n"), info.getInt("tp"),
                    rooms.getJSONObject(lid).getJSONArray("text").getJSONObject(0).getString("a"),
                    info.getJSONObject("m").getString("ti"), info.getInt("jn"), info.getInt("on")));
        }
        JSONObject current = new JSONObject(StubServer.readData("live/rooms.json"));
        for (String id : new java.util.TreeSet<>(current.keySet())) {
            JSONObject stat = current.getJSONObject(id).getJSONObject("stat");
            JSONObject information = current.getJSONObject(id).getJSONObject("information");
            out.put(channel(Long.parseLong(id), information.getString("t"), current.getJSONObject(id).getInt("type"),
                    information.getJSONArray("h").getJSONObject(0).getString("n"), "", stat.getInt("p"), stat.getInt("o")));
        }
        return out;
    }

    private static JSONObject channel(long id, String name, int type, String emcee, String notice, int joined, int online)
            throws JSONException {
        return new JSONObject().put("id", id).put("i", "").put("st", 1).put("t", name.split(" ")[0]).put("n", name)
                .put("a", emcee).put("ti", notice).put("lg", "").put("jn", joined).put("m", online)
                .put("hasaudio", 0).put("tp", type);
    }

    /** Keeps the clip under /voice/ and lists it in the room's chat, its length before its URL. */
    private void upload(HttpExchange exchange) throws IOException, JSONException {
        Map<String, byte[]> parts = LiveHandler.multipart(StubServer.body(exchange),
                exchange.getRequestHeaders().getFirst("Content-Type"));
        JSONObject room = parts.containsKey("lid") ? room(LiveHandler.text(parts, "lid")) : null;
        if (room == null || !parts.containsKey("file")) {
            StubServer.reply(exchange, 400, "text/plain", "file and lid needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = ids.incrementAndGet() + ".amr";
        clips.put(name, parts.get("file"));
        String url = "http://chat.sports.example:88/voice/" + name;
        room.getJSONArray("chat").put(chat(LiveHandler.text(parts, "n"), LiveHandler.text(parts, "c") + "\" " + url)
                .put("loudspeaker", 1));
        StubServer.replyText(exchange, "application/json", new JSONObject().put("url", url).toString());
    }

    /** Adds each posted amount v1, v2 to the support option named by vn1, vn2. */
    private static void vote(JSONObject info, Map<String, String> p) throws JSONException {
        JSONArray options = info.getJSONArray("v");
        for (int n = 1; n <= 2; n++) {
            for (int i = 0; i < options.length() && p.containsKey("vn" + n); i++) {
                JSONObject option = options.getJSONObject(i);
                if (String.valueOf(option.get("vn")).equals(p.get("vn" + n))) {
                    option.put("vv", option.getInt("vv") + Integer.parseInt(p.getOrDefault("v" + n, "1")));
                }
            }
        }
    }

    private void like(long cid) throws IOException, JSONException {
        room(null);
        for (java.util.Iterator<String> lids = rooms.keys(); lids.hasNext();) {
            JSONArray chat = rooms.getJSONObject(lids.next()).getJSONArray("chat");
            for (int i = 0; i < chat.length(); i++) {
                if (chat.getJSONObject(i).getLong("id") == cid) {
                    chat.getJSONObject(i).put("upcount", chat.getJSONObject(i).getInt("upcount") + 1);
                }
            }
        }
    }

    private JSONObject chat(String name, String content) throws JSONException {
        return new JSONObject().put("id", ids.incrementAndGet()).put("a", name == null ? "" : name)
                .put("c", content == null ? "" : content).put("m", "").put("ha", "")
                .put("t", new SimpleDateFormat("HH:mm").format(new Date())).put("cid", 0).put("ls", "")
                .put("an", 0).put("tid", 0).put("gid", 0).put("upcount", 0).put("loudspeaker", 0);
    }
}
