/*
 * Stand-in for the sports data servers the live rooms' tabs read: tennis rankings
 * (rank-api.example /GoSportsData/TennisRank.ashx?t=0 WTA|1 ATP&pn=page&ps=page size), tennis
 * matches by state (score-api.example /xuantennis/DataHandler.ashx?st=-1 over|0 coming|1 playing,
 * s = at most) and the F1 drivers' standings (data.example /f1livexuan/DataHandler.ashx?datatype=4).
 * The older rooms read the same under sports-data.example and scores.example /tennis/.
 * Basketball by schedule id (sportsdata.example /jsonInterface/index.php/Nba/Data/: teamtechlive and
 * playertechlive, ishost=false the host's side as the rooms read it, each wrapped in one array;
 * zutu?id=room the photo album), football by room (newdata.example .../football/data/teamtech?lid=,
 * playerstech?id=&t=0 host|1 guest; score.example /sportsdata/schedule.ashx?d=today lists the
 * football rooms' matches, /score/DataHandler.ashx?dataType=21&m=match their events).
 * All from data/live/sports.json.
 */
package stubserver.live;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class SportsDataHandler implements StubServer.Handler {

    private JSONObject data;

    @Override
    public String[] hosts() {
        return new String[] {"rank-api.example", "score-api.example", "data.example", "sports-data.example", "scores.example",
            "sportsdata.example", "newdata.example", "score.example"};
    }

    @Override
    public boolean accepts(String path) {
        return path.endsWith("/TennisRank.ashx") || path.startsWith("/xuantennis/") || path.startsWith("/f1livexuan/")
                || path.startsWith("/tennis/") || path.startsWith("/jsonInterface/") || path.startsWith("/score/")
                || path.startsWith("/sportsdata/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = StubServer.params(exchange);
        try {
            Object answer;
            String id = params.getOrDefault("schid", params.getOrDefault("id", params.getOrDefault("lid", "")));
            JSONObject football = data().getJSONObject("football").optJSONObject(id);
            if (path.startsWith("/jsonInterface/index.php/Nba/Data/")) {
                JSONObject game = data().getJSONObject(path.endsWith("/zutu") ? "photos" : "basketball").optJSONObject(id);
                boolean host = "false".equals(params.get("ishost"));
                answer = game == null ? null : path.endsWith("/zutu") ? new JSONObject().put("d", game)
                        : path.endsWith("/teamtechlive") ? new JSONArray().put(game.get(host ? "host" : "guest"))
                        : path.endsWith("/playertechlive") ? new JSONArray().put(game.get(host ? "hostPlayers" : "guestPlayers")) : null;
            } else if (path.startsWith("/jsonInterface/index.php/football/data/")) {
                answer = football == null ? "null" : path.endsWith("/teamtech") ? new JSONObject().put("d", football.get("teams"))
                        : new JSONObject().put("d", football.getJSONArray("players").get("1".equals(params.get("t")) ? 1 : 0));
            } else if (path.endsWith("/schedule.ashx")) {
                JSONArray games = new JSONArray();
                if (java.time.LocalDate.now().toString().equals(params.get("d"))) {
                    for (String room : data().getJSONObject("football").keySet()) {
                        JSONObject f = data().getJSONObject("football").getJSONObject(room);
                        games.put(new JSONObject().put("id", f.getInt("match")).put("vs", new JSONArray()
                                .put(new JSONObject().put("t", f.getJSONArray("vs").get(0)))
                                .put(new JSONObject().put("t", f.getJSONArray("vs").get(1)))));
                    }
                }
                answer = new JSONObject().put("d", games);
            } else if ("21".equals(params.get("dataType")) && path.startsWith("/score/")) {
                answer = null;
                for (String room : data().getJSONObject("football").keySet()) {
                    JSONObject f = data().getJSONObject("football").getJSONObject(room);
                    if (String.valueOf(f.getInt("match")).equals(params.get("m"))) {
                        answer = new JSONObject().put("d", f.getJSONArray("events"));
                    }
                }
            } else if (path.endsWith("/TennisRank.ashx")) {
                answer = new JSONObject().put("d", new JSONObject().put("ut", data().getJSONObject("tennisRankings").getString("ut")).put("rs", page(
                        data().getJSONObject("tennisRankings").getJSONArray(params.getOrDefault("t", "0")),
                        Integer.parseInt(params.getOrDefault("pn", "1")), Integer.parseInt(params.getOrDefault("ps", "30")))));
            } else if (path.startsWith("/xuantennis/") || path.startsWith("/tennis/")) {
                JSONArray all = data().getJSONArray("tennisMatches");
                JSONArray matches = new JSONArray();
                int most = Integer.parseInt(params.getOrDefault("s", "100"));
                for (int i = 0; i < all.length() && matches.length() < most; i++) {
                    if (String.valueOf(all.getJSONObject(i).getInt("state")).equals(params.get("st"))) {
                        matches.put(all.getJSONObject(i));
                    }
                }
                answer = new JSONObject().put("d", matches);
            } else if ("4".equals(params.get("datatype"))) {
                answer = data().getJSONObject("f1Standings");
            } else {
                answer = null;
            }
            if (answer == null) {
                StubServer.reply(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            StubServer.replyText(exchange, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject data() throws IOException, JSONException {
        if (data == null) {
            data = new JSONObject(StubServer.readData("live/sports.json"));
        }
        return data;
    }

    /** Page pn (from 1) of ps rows. */
    static JSONArray page(JSONArray rows, int pn, int ps) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = (pn - 1) * ps; i < rows.length() && i < pn * ps; i++) {
            out.put(rows.get(i));
        }
        return out;
    }
}
