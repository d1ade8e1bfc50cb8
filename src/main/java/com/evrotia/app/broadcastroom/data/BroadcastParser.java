/*
 * Turns raw server responses into the app's model objects: match info, comment and chat feeds,
 * rankings, score tables, hosts, contributors, basketball and football statistics, photo albums
 * and lineups. Each public method is static and takes the response text. Most fill a list or
 * object that the caller passes in; parseEmcees, parseContributors and parseBasketballStats build
 * and return a new result instead. The class keeps no state, and its two private helpers serve
 * only parseMatchInfo. Most methods catch the parse exception, print it, and keep whatever entries
 * or fields were filled before the failing key, so callers can get partial results.
 */
package com.evrotia.app.broadcastroom.data;

import com.evrotia.app.broadcastroom.model.Album;
import com.evrotia.app.broadcastroom.model.AlbumItem;
import com.evrotia.app.broadcastroom.model.BasketballStats;
import com.evrotia.app.broadcastroom.model.ChatMessage;
import com.evrotia.app.broadcastroom.model.Host;
import com.evrotia.app.broadcastroom.model.ImageLink;
import com.evrotia.app.broadcastroom.model.Lineup;
import com.evrotia.app.broadcastroom.model.MatchBrief;
import com.evrotia.app.broadcastroom.model.MatchDetail;
import com.evrotia.app.broadcastroom.model.Notice;
import com.evrotia.app.broadcastroom.model.Player;
import com.evrotia.app.broadcastroom.model.PlayerData;
import com.evrotia.app.broadcastroom.model.PlayerRanking;
import com.evrotia.app.broadcastroom.model.PlayerStats;
import com.evrotia.app.broadcastroom.model.RoomDetail;
import com.evrotia.app.broadcastroom.model.SortableComment;
import com.evrotia.app.broadcastroom.model.Tag;
import com.evrotia.app.broadcastroom.model.Vote;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BroadcastParser {
    /**
     * Parses the text as HTML with Jsoup and appends one ImageLink per anchor element, built from
     * its href attribute and its visible text. Existing entries in links are kept. Jsoup returns
     * an empty string for a missing href, so such anchors are still added.
     */
    private static void parseLinks(String body, ArrayList<ImageLink> links) {
        Document document = Jsoup.parse(body);
        Elements elements = document.getElementsByTag("a");
        for (Element element : elements) {
            String url = element.attr("href");
            String name = element.text();
            links.add(new ImageLink(url, name));
        }
    }

    /**
     * Returns the run of digits at the very end of the trimmed input, or 0 when the input does not
     * end in a digit. For example, "x?schid=12345 " trims to "x?schid=12345" and gives 12345,
     * while "12a" gives 0. A digit run too large for a long makes Long.valueOf throw
     * NumberFormatException, which is not a JSONException.
     */
    private static long parseTrailingNumber(String number) {
        Pattern p = Pattern.compile("[0-9]+$");
        Matcher m = p.matcher(number.trim());

        if (m.find()) {
            return Long.valueOf(m.group());
        } else {
            return 0;
        }
    }

    /**
     * Fills the room from the object under "d", reading keys in a fixed order. If any key is
     * missing, the exception stops the method there: fields set earlier keep their new values and
     * later ones keep their old values.
     */
    public static void parseMatchInfo(String data, RoomDetail room) {
        try {
            JSONObject json = (new JSONObject(data)).getJSONObject("d");
            room.roomType = json.getInt("on");
            room.maxPlayers = json.getInt("jn");
            room.title = json.getString("n");
            room.duration = json.getInt("tp");
            room.position = json.getInt("channelid");
            JSONObject lk = json.getJSONObject("lk");
            // Both link fragments are joined before anchor extraction, so the anchors from Link1
            // come before those from Link2 in room.links. The list is appended to, not cleared, so
            // calling this twice on the same room repeats the links.
            String links = lk.getString("Link1") + lk.getString("Link2");
            parseLinks(links, room.links);
            // startTime comes from the trailing digits of Link0 only when Link0 contains "schid".
            // Otherwise it is reset to 0, which is also what the helper returns when no digits
            // trail.
            if (lk.getString("Link0").contains("schid")) {
                room.startTime = parseTrailingNumber(lk.getString("Link0"));
            } else {
                room.startTime = 0;
            }
            room.stats.timing = json.getJSONObject("m").getString("ti");
            room.coverUrl = json.getJSONObject("m").getString("st");
            room.shareUrl = json.getJSONObject("m").getString("end");
            // Element 0 of the "vs" array is taken as the host side and element 1 as the guest
            // side. Each side supplies its name and its "s1" score.
            room.stats.hostName = json.getJSONObject("m").getJSONArray("vs").getJSONObject(0).getString("n");
            room.stats.hostScore = json.getJSONObject("m").getJSONArray("vs").getJSONObject(0).getInt("s1");
            room.stats.guestName = json.getJSONObject("m").getJSONArray("vs").getJSONObject(1).getString("n");
            room.stats.guestScore = json.getJSONObject("m").getJSONArray("vs").getJSONObject(1).getInt("s1");
            // The "v" array is read only for these five duration values; for any other value,
            // index, status, pageCount and flag keep what they held before. The two "vv" values
            // are shifted up by one, so a "vv" of 0 is stored as 1.
            if (room.duration == 1 || room.duration == 2 || room.duration == 23 || room.duration == 24
                    || room.duration == 4) {
                room.index = json.getJSONArray("v").getJSONObject(0).getInt("vn");
                room.status = json.getJSONArray("v").getJSONObject(0).getInt("vv") + 1;
                room.pageCount = json.getJSONArray("v").getJSONObject(1).getInt("vn");
                room.flag = json.getJSONArray("v").getJSONObject(1).getInt("vv") + 1;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the whole batch in a temporary list before touching the caller's list. An empty or
     * unparsable response therefore never clears existing comments, even when clear is true. If
     * parsing fails partway, the comments read before the failure are still appended.
     */
    public static void parseComments(String data, ArrayList<SortableComment> comments, boolean clear) {
        ArrayList<SortableComment> tempList = new ArrayList<SortableComment>();
        try {
            JSONArray list = (new JSONObject(data)).getJSONArray("d");
            for (int i = 0; i < list.length(); ++i) {
                JSONObject json = list.getJSONObject(i);
                SortableComment comment = new SortableComment();
                comment.time = json.getLong("id");
                // When "a" is empty, "c" is split on its first colon: text gets the part before it
                // and author the part after. For "x:y:z", text is "x" and author is "y:z". With no
                // colon, split returns the whole string and indexOf gives -1, so the substring
                // starts at 0 and both fields get the full "c". When "a" is not empty, text is "a"
                // and author is "c".
                comment.text = json.getString("a").equals("") ? json.getString("c").split(":")[0] : json.getString("a");
                comment.author =
                        json.getString("a").equals("") ? json.getString("c").substring(
                                json.getString("c").indexOf(":") + 1) : json.getString("c");
                comment.avatarUrl = json.getString("t");
                tempList.add(comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (tempList.size() > 0 && clear) {
            comments.clear();
        }

        for (SortableComment comment : tempList) {
            comments.add(comment);
        }
    }

    /**
     * Uses the same field mapping as parseComments, but always clears the list first and keeps
     * only entries whose id is greater than lastId. With lastId 100, ids 99, 100 and 101 leave
     * only 101. Entries are kept in response order, and a failure partway leaves the qualifying
     * entries read before it.
     */
    public static void parseNewComments(String data, ArrayList<SortableComment> comments, long lastId) {
        comments.clear();
        try {
            JSONArray list = (new JSONObject(data)).getJSONArray("d");
            for (int i = 0; i < list.length(); ++i) {
                JSONObject json = list.getJSONObject(i);
                SortableComment comment = new SortableComment();
                comment.time = json.getLong("id");
                comment.text = json.getString("a").equals("") ? json.getString("c").split(":")[0] : json.getString("a");
                comment.author =
                        json.getString("a").equals("") ? json.getString("c").substring(
                                json.getString("c").indexOf(":") + 1) : json.getString("c");
                comment.avatarUrl = json.getString("t");
                if (comment.time > lastId) {
                    comments.add(comment);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void parseChats(String data, ArrayList<ChatMessage> messages, boolean clear) {
        // Clearing happens before the data check, so a null or blank response with clear set
        // leaves the list empty. With clear unset, such a response leaves the list unchanged.
        if (clear) {
            messages.clear();
        }

        if (data != null && data.trim().length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(data).getJSONObject("d");
                JSONArray jsonArray = jsonObject.getJSONArray("up");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    ChatMessage msg = new ChatMessage();
                    msg.id = json.getLong("id");
                    msg.author = json.getString("a");
                    msg.content = json.getString("c");
                    msg.replyContent = json.getString("m");
                    msg.timestamp = json.getString("t");
                    msg.avatar = json.getString("ha");
                    msg.chatId = json.getLong("cid");
                    msg.lastSeen = json.getString("ls");
                    msg.replyCount = json.getInt("an");
                    msg.threadId = json.getLong("tid");
                    msg.groupId = json.getLong("gid");
                    msg.supportCount = json.getInt("upcount");
                    msg.audioType = json.getInt("loudspeaker");
                    if (msg.audioType > 0) {
                        msg.audioText = msg.content.replaceAll("http:.*?amr", "");
                        Pattern pattern = Pattern.compile("http:.*?amr");
                        Matcher matcher = pattern.matcher(msg.content);
                        if (matcher.find()) {
                            msg.audioUrl = matcher.group();
                            msg.content = "";
                        }
                    }
                    messages.add(msg);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends one ranking per entry of "rs" under "d", keeping every field as a string. Returns
     * true only when the whole response parses. On false, players may still hold the entries added
     * before the failure, because the list is never cleared here.
     */
    public static boolean parseReferees(String data, ArrayList<PlayerRanking> players) {
        boolean success = false;
        try {
            JSONObject jsonObject = new JSONObject(data).getJSONObject("d");
            JSONArray jsonArray = jsonObject.getJSONArray("rs");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    PlayerRanking player = new PlayerRanking();
                    player.rank = json.getString("r");
                    player.name = json.getString("n");
                    player.code = json.getString("c");
                    player.score = json.getString("s");
                    player.count = json.getString("ct");
                    players.add(player);
                }
            }
            success = true;
        } catch (JSONException ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    public static void parseGames(String data, ArrayList<MatchDetail> games) {
        try {
            JSONArray jsonArray = new JSONObject(data).getJSONArray("d");
            // The list is cleared only after the "d" array has been found. A response without that
            // array leaves the previous games in place, while a valid empty array empties the
            // list.
            games.clear();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MatchDetail game = new MatchDetail();
                    // The title joins "ln" and "ev" with one space. In the player names, each
                    // "<br/>" becomes "/", and every empty score or per-period value is shown as
                    // "-" so the table never has a blank cell.
                    game.title = json.getString("ln") + " " + json.getString("ev");
                    game.home.playerName = json.getString("hn").replace("<br/>", "/");
                    game.home.score = json.getString("hs").equals("") ? "-" : json.getString("hs");
                    game.home.m1 = json.getString("h1").equals("") ? "-" : json.getString("h1");
                    game.home.m2 = json.getString("h2").equals("") ? "-" : json.getString("h2");
                    game.home.m3 = json.getString("h3").equals("") ? "-" : json.getString("h3");
                    game.home.m4 = json.getString("h4").equals("") ? "-" : json.getString("h4");
                    game.home.m5 = json.getString("h5").equals("") ? "-" : json.getString("h5");
                    game.guest.playerName = json.getString("gn").replace("<br/>", "/");
                    game.guest.score = json.getString("gs").equals("") ? "-" : json.getString("gs");
                    game.guest.m1 = json.getString("g1").equals("") ? "-" : json.getString("g1");
                    game.guest.m2 = json.getString("g2").equals("") ? "-" : json.getString("g2");
                    game.guest.m3 = json.getString("g3").equals("") ? "-" : json.getString("g3");
                    game.guest.m4 = json.getString("g4").equals("") ? "-" : json.getString("g4");
                    game.guest.m5 = json.getString("g5").equals("") ? "-" : json.getString("g5");
                    games.add(game);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a new list with one host per element of "d", taking the id from the "flower" key.
     * The result is never null: it is empty when "d" cannot be read, and it holds the earlier
     * hosts when a later element fails.
     */
    public static ArrayList<Host> parseEmcees(String data) {
        ArrayList<Host> items = new ArrayList<Host>();
        try {
            JSONObject jo = new JSONObject(data);
            JSONArray jsonArray = jo.getJSONArray("d");
            for (int i = 0; i < jsonArray.length(); ++i) {
                // opt returns null for a missing index and the cast accepts null, but the loop
                // bound keeps i inside the array. A non-object element makes the cast throw
                // ClassCastException, which is not caught here.
                JSONObject json = (JSONObject)jsonArray.opt(i);
                Host host = new Host();
                host.name = json.getString("name");
                host.avatar = json.getString("photo");
                host.id = json.getString("flower");
                items.add(host);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return items;
    }

    /**
     * Reads the "rk" array nested in "d" and returns a new list of tags. The id and type come from
     * integer keys "i" and "c" and the name from "n". As with parseEmcees, the list is never null
     * and keeps any entries read before a failure.
     */
    public static ArrayList<Tag> parseContributors(String data) {
        ArrayList<Tag> results = new ArrayList<Tag>();
        try {
            JSONObject jo = new JSONObject(data);
            JSONObject jd = jo.getJSONObject("d");
            JSONArray jsonArray = jd.getJSONArray("rk");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject json = (JSONObject)jsonArray.opt(i);
                Tag contributor = new Tag();
                contributor.id = json.getInt("i");
                contributor.name = json.getString("n");
                contributor.type = json.getInt("c");
                results.add(contributor);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return results;
    }

    /**
     * Always returns an object, even when the response cannot be parsed. Fields whose keys come
     * after a missing one stay at their defaults. The three percentage values are stored with a
     * "%" appended, so an "FGP" of "45.5" becomes "45.5%".
     */
    public static BasketballStats parseBasketballStats(String data) {
        BasketballStats stats = new BasketballStats();
        try {
            JSONObject json = new JSONObject(data).getJSONObject("DataItem");
            stats.points = json.getString("PTS");
            stats.fieldGoalsMade = json.getString("FGM");
            stats.fieldGoalsAttempted = json.getString("FGA");
            stats.fieldGoalPercent = json.getString("FGP") + "%";
            stats.threePointMade = json.getString("PTM");
            stats.threePointAttempted = json.getString("PTA");
            stats.threePointPercent = json.getString("PTP") + "%";
            stats.freeThrowsMade = json.getString("FTM");
            stats.freeThrowsAttempted = json.getString("FTA");
            stats.freeThrowPercent = json.getString("FTP") + "%";
            stats.offensiveRebounds = json.getString("OFF");
            stats.defensiveRebounds = json.getString("DEF");
            stats.totalRebounds = json.getString("TOT");
            stats.assists = json.getString("AST");
            stats.turnovers = json.getString("TO");
            stats.steals = json.getString("STL");
            stats.blocks = json.getString("BLK");
            stats.fouls = json.getString("PF");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return stats;
    }

    public static void parsePlayerStats(String data, ArrayList<PlayerData> players) {
        // The root of the response is a JSON array rather than an object. Each element must
        // contain PlayerItem, DataItem and PTechItem objects, and the first element that lacks one
        // ends the loop.
        if (players == null) {
            players = new ArrayList<PlayerData>();
        } else {
            players.clear();
        }

        // One buffer is reused for every composite field, and it is reset with setLength(0) before
        // each one so text from the previous field does not carry over.
        StringBuffer sb = new StringBuffer();
        try {
            JSONArray jArr = new JSONArray(data);
            if (jArr != null) {
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject obj = jArr.getJSONObject(i);
                    JSONObject playerItem = obj.getJSONObject("PlayerItem");
                    JSONObject dataItem = obj.getJSONObject("DataItem");
                    JSONObject pTechItem = obj.getJSONObject("PTechItem");
                    // Rows whose "PCnName" is missing or blank after trimming are skipped.
                    // optString yields an empty string for a missing key, so those rows are never
                    // added.
                    if (!"".equals(playerItem.optString("PCnName").trim())) {
                        PlayerData item = new PlayerData();
                        item.number = playerItem.optString("Number") == null ? "00" : playerItem.optString("Number");
                        item.playerName = playerItem.optString("PCnName");

                        sb.setLength(0);
                        // Rebounds are shown as total followed by defensive and offensive in
                        // parentheses; TOT 10, DEF 7 and OFF 3 give "10(7-3)". These keys use
                        // getString, so a missing one ends parsing for the rest of the list.
                        sb.append(dataItem.getString("TOT")).append('(');
                        sb.append(dataItem.getString("DEF")).append('-').append(dataItem.getString("OFF"));
                        sb.append(')');
                        item.reboundsSummary = sb.toString();
                        item.assists = dataItem.optString("AST");

                        sb.setLength(0);
                        // Field goals are made and attempted joined by a hyphen, for example
                        // "5-12". optString is used here, so missing keys produce "-" or a
                        // half-empty pair instead of stopping the parse.
                        sb.append(dataItem.optString("FGM")).append('-').append(dataItem.optString("FGA"));
                        item.fieldGoals = sb.toString();
                        item.points = dataItem.optString("PTS");
                        item.isFirst = pTechItem.optString("IsFirst");
                        item.minutes = dataItem.optString("MPG");
                        item.blocks = dataItem.optString("BLK");
                        item.steals = dataItem.optString("STL");
                        item.fouls = dataItem.optString("PF");

                        sb.setLength(0);
                        // Three-pointers and free throws use a slash, for example "2/6", and are
                        // read with getString. A missing key here also stops the remaining rows.
                        sb.append(dataItem.getString("PTM")).append('/').append(dataItem.getString("PTA"));
                        item.threePointers = sb.toString();

                        sb.setLength(0);
                        sb.append(dataItem.getString("FTM")).append('/').append(dataItem.getString("FTA"));
                        item.freeThrows = sb.toString();
                        item.turnovers = dataItem.optString("TO");
                        item.plusMinus = dataItem.optString("Plusminus");
                        players.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // ignore errors
        }
    }

    public static void parsePhotos(String data, Album album) {
        // Items are cleared first, so any failure leaves the album with no items. The title and
        // description change only when "d" is non-blank and holds the expected object.
        album.items.clear();
        try {
            // The response is parsed twice: once to check that the "d" value is not blank, and
            // once to read that value as an object holding the title, the description and a nested
            // "d" array.
            if (new JSONObject(data).getString("d").trim().length() > 0) {
                JSONObject jo = new JSONObject(data).getJSONObject("d");
                album.title = jo.getString("c");
                album.description = jo.getString("i");
                JSONArray jArray = jo.getJSONArray("d");
                for (int i = 0; i < jArray.length(); ++i) {
                    JSONObject json = jArray.getJSONObject(i);
                    AlbumItem bp = new AlbumItem();
                    bp.url = json.getString("t");
                    // Each item name is the album description with the item's "f" value appended.
                    // With description "Final " and "f" of "3", the name is "Final 3".
                    bp.name = album.description + json.getString("f");
                    album.items.add(bp);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the list, then adds one brief per element of "d". The host and guest team names come
     * from elements 0 and 1 of that element's "vs" array.
     */
    public static void parseGameList(String data, ArrayList<MatchBrief> matches) {
        matches.clear();
        try {
            JSONObject jObject = new JSONObject(data);
            JSONArray jArray = jObject.getJSONArray("d");
            for (int i = 0; i < jArray.length(); ++i) {
                JSONObject json = jArray.getJSONObject(i);
                MatchBrief match = new MatchBrief();
                match.id = json.getInt("id");
                JSONArray jArr = json.getJSONArray("vs");
                match.hostTeam = jArr.getJSONObject(0).getString("t");
                match.guestTeam = jArr.getJSONObject(1).getString("t");
                matches.add(match);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the list and fills it only when "d" is non-blank and an array of exactly two objects.
     * Any other length leaves the list empty.
     */
    public static void parseStatistics(String data, ArrayList<Notice> slist) {
        slist.clear();
        try {
            if (new JSONObject(data).getString("d").trim().length() > 0) {
                JSONArray jArray = new JSONObject(data).getJSONArray("d");
                Notice statistics = new Notice();
                // Sixteen notices are added in a fixed order. Each takes the stat from object 0 as
                // title and from object 1 as content, with link set to a fixed label. A missing
                // key keeps the notices added before it and stops the rest.
                if (jArray.length() == 2) {
                    // 进球
                    statistics.title = jArray.getJSONObject(0).getString("GL");
                    statistics.content = jArray.getJSONObject(1).getString("GL");
                    statistics.link = "进球";
                    slist.add(statistics);

                    // 射正
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("SOT");
                    statistics.content = jArray.getJSONObject(1).getString("SOT");
                    statistics.link = "射正";
                    slist.add(statistics);

                    // 射门
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("SH");
                    statistics.content = jArray.getJSONObject(1).getString("SH");
                    statistics.link = "射门";
                    slist.add(statistics);

                    // 扑救
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("SA");
                    statistics.content = jArray.getJSONObject(1).getString("SA");
                    statistics.link = "扑救";
                    slist.add(statistics);

                    // 角球
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("CR");
                    statistics.content = jArray.getJSONObject(1).getString("CR");
                    statistics.link = "角球";
                    slist.add(statistics);

                    // 任意球
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("FK");
                    statistics.content = jArray.getJSONObject(1).getString("FK");
                    statistics.link = "任意球";
                    slist.add(statistics);

                    // 界外球
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("OB");
                    statistics.content = jArray.getJSONObject(1).getString("OB");
                    statistics.link = "界外球";
                    slist.add(statistics);

                    // 犯规
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("FL");
                    statistics.content = jArray.getJSONObject(1).getString("FL");
                    statistics.link = "犯规";
                    slist.add(statistics);

                    // 越位
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("OS");
                    statistics.content = jArray.getJSONObject(1).getString("OS");
                    statistics.link = "越位";
                    slist.add(statistics);

                    // 控球率
                    statistics = new Notice();
                    // From this notice through the one for "HP", both values get a "%" appended,
                    // so a "BP" of "58" shows as "58%". The counts before and after these five are
                    // shown as received.
                    statistics.title = jArray.getJSONObject(0).getString("BP") + "%";
                    statistics.content = jArray.getJSONObject(1).getString("BP") + "%";
                    statistics.link = "控球率";
                    slist.add(statistics);

                    // 传球成功率
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("BPP") + "%";
                    statistics.content = jArray.getJSONObject(1).getString("BPP") + "%";
                    statistics.link = "传球成功率";
                    slist.add(statistics);

                    // 传中成功率
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("CPP") + "%";
                    statistics.content = jArray.getJSONObject(1).getString("CPP") + "%";
                    statistics.link = "传中成功率";
                    slist.add(statistics);

                    // 抢断成功率
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("TP") + "%";
                    statistics.content = jArray.getJSONObject(1).getString("TP") + "%";
                    statistics.link = "抢断成功率";
                    slist.add(statistics);

                    // 头球成功率
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("HP") + "%";
                    statistics.content = jArray.getJSONObject(1).getString("HP") + "%";
                    statistics.link = "头球成功率";
                    slist.add(statistics);

                    // 黄牌
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("YC");
                    statistics.content = jArray.getJSONObject(1).getString("YC");
                    statistics.link = "黄牌";
                    slist.add(statistics);

                    // 红牌
                    statistics = new Notice();
                    statistics.title = jArray.getJSONObject(0).getString("RC");
                    statistics.content = jArray.getJSONObject(1).getString("RC");
                    statistics.link = "红牌";
                    slist.add(statistics);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the list only after the "d" array has been read. Each vote takes its id from "t" and
     * its count from "mn". "des" is split on single spaces: title is the first piece and content
     * the second, so "A B C" gives title "A" and content "B".
     */
    public static void parseEvents(String data, ArrayList<Vote> events) {
        try {
            JSONArray jArray = new JSONObject(data).getJSONArray("d");
            events.clear();
            for (int i = 0; i < jArray.length(); ++i) {
                Vote event = new Vote();
                JSONObject json = jArray.getJSONObject(i);
                event.id = json.getInt("t");
                event.title = json.getString("des").split(" ")[0];
                event.content = json.getString("des").split(" ")[1];
                event.count = json.getInt("mn");
                events.add(event);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both player lists are cleared before parsing, so a failed response leaves the lineup with no
     * players. The team fields, however, keep their old values up to the failing key.
     */
    public static void parseStation(String data, Lineup game) {
        game.starters.clear();
        game.substitutes.clear();
        try {
            // The "station" object and the "rank" array are both read from the root of the
            // response, which is parsed once for each.
            JSONObject station = new JSONObject(data).getJSONObject("station");
            game.teamId = station.getInt("sid");
            game.title = station.getString("st");
            game.order = station.getInt("ty");
            game.position = station.getInt("year");
            JSONArray jArray = new JSONObject(data).getJSONArray("rank");
            for (int i = 0; i < jArray.length(); i++) {
                Player driver = new Player();
                JSONObject json = jArray.getJSONObject(i);
                driver.index = json.getInt("rk");
                driver.avatar = json.getString("tn");
                driver.name = json.getString("dn");
                driver.nickname = json.getString("ti");
                driver.count = json.getInt("pt");
                // Entries whose "rk" value equals 1000 go to substitutes and all others go to
                // starters. Each list keeps the order of the response.
                if (driver.index == 1000) {
                    game.substitutes.add(driver);
                } else {
                    game.starters.add(driver);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the list and adds one entry per element of "d". Name and position are read as strings
     * and every other field with getInt. Any exception is caught and printed, leaving the players
     * parsed before it in the list.
     */
    public static void parsePlayers(String data, ArrayList<PlayerStats> players) {
        players.clear();
        try {
            JSONArray jsonArray = new JSONObject(data).getJSONArray("d");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject json = jsonArray.getJSONObject(i);
                PlayerStats player = new PlayerStats();

                player.name = json.getString("n");
                player.number = json.getInt("num");
                player.position = json.getString("pos");
                player.passSuccess = json.getInt("PS");
                player.passAttempt = json.getInt("PA");
                player.throughPass = json.getInt("TP");
                player.savedBlock = json.getInt("SBK");
                player.block = json.getInt("BK");
                player.shotBlocks = json.getInt("SHB");
                player.headBlocks = json.getInt("HB");
                player.tackles = json.getInt("TK");
                player.speedPassSuccess = json.getInt("SPS");
                player.speedPass = json.getInt("SP");
                player.foul = json.getInt("FL");
                player.fouled = json.getInt("FS");
                player.offside = json.getInt("OS");
                player.assist = json.getInt("AS");
                player.shotOnTarget = json.getInt("SOT");
                player.shot = json.getInt("SH");
                player.redCard = json.getInt("RC");
                player.yellowCard = json.getInt("YC");
                player.goal = json.getInt("GL");
                players.add(player);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
