/*
 * Stand-in for the book reader's store server (http://books.example/book60/page.jsp?funid=N).
 * Not the real server: it answers from the small catalogue in data/books/catalogue.json (books,
 * chapters, categories, topics, messages, users) in the binary protocol that the reader's parsers
 * read (com.jb.ggbook.parser): a store page is an entry list (the marks "evrotia", "ggbook", string
 * pairs (a chapter's neighbours and counts), then entries of kind, length and payload: UTF-8 JSON for controls 20001-20019, a stream for
 * 30001-30003); funid -1 answers the version check, 11 the shelf configuration, 4105 the search
 * words, 4451 a book's cover id and 26 the cover images (data/books/covers). Each user's shelf,
 * what is posted and what is read are kept; a priced chapter is never sold (its fee list is
 * shown unpaid, and buying from it (4010) is refused).
 */
package stubserver.books;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class BooksHandler implements StubServer.Handler {
    private static final int PAGE_SIZE = 10;

    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private JSONObject catalogue;
    private String newUser;
    private String pageQuery;

    @Override
    public String[] hosts() {
        return new String[] {"books.example"};
    }

    /** Every request so far, as its parameters (query and form) plus "path". */
    public List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        params.put("path", exchange.getRequestURI().getPath());
        received.add(params);
        try {
            StubServer.reply(exchange, 200, "application/octet-stream", answer(params));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The body for one request, by its funid. */
    public synchronized byte[] answer(Map<String, String> params) throws IOException, JSONException {
        if (catalogue == null) {
            catalogue = new JSONObject(StubServer.readData("books/catalogue.json"));
            newUser = catalogue.getJSONObject("users").getJSONObject("").toString();
        }
        int funid = intParam(params, "funid", 0);
        JSONObject user = user(params.get("gg"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        switch (funid) {
        case -1: // version check (VersionInfoParser): kind 2 with the notes and the download page when the
                 // catalogue's version is newer than the client's (pver), else kind 3 with a message
            JSONObject version = catalogue.getJSONObject("version");
            boolean newer = version.getInt("code") > intParam(params, "pver", 0);
            out.writeInt(1);
            out.writeInt(newer ? 2 : 3);
            out.writeUTF(newer ? version.getString("notes") : "已是最新版本");
            out.writeUTF(newer ? version.getString("url") : "");
            return bytes.toByteArray();
        case 11: // shelf configuration (ShelfConfigParser): field 10001 "1", then the rank tabs
            out.writeInt(1);
            out.writeInt(1);
            out.writeInt(10001);
            out.writeUTF("1");
            JSONArray tabs = catalogue.getJSONArray("ranktabs");
            ByteArrayOutputStream section = new ByteArrayOutputStream();
            DataOutputStream tabOut = new DataOutputStream(section);
            tabOut.writeInt(tabs.length());
            for (int i = 0; i < tabs.length(); i++) {
                tabOut.writeUTF(tabs.getJSONObject(i).getString("title"));
                tabOut.writeInt(tabs.getJSONObject(i).getInt("pty"));
            }
            out.writeInt(1);
            out.writeByte(0x19);
            out.writeInt(section.size());
            out.write(section.toByteArray());
            return bytes.toByteArray();
        case 4451: // a book's cover image id
            JSONObject covered = book(intParam(params, "bookid", 0));
            out.writeUTF(covered == null ? "" : covered.getString("imgid"));
            return bytes.toByteArray();
        case 26: // images by id (data/books/covers/<id>.png), each a named chunk
            List<String> found = new ArrayList<>();
            for (String id : params.getOrDefault("imgids", "").split(",")) {
                if (!id.trim().isEmpty() && StubServer.dataFile("books/covers/" + id.trim() + ".png").isFile()) {
                    found.add(id.trim());
                }
            }
            out.writeInt(found.size());
            if (!found.isEmpty()) {
                out.writeInt(found.size());
                for (String id : found) {
                    byte[] image = Files.readAllBytes(StubServer.dataFile("books/covers/" + id + ".png").toPath());
                    out.writeUTF(id);
                    out.writeInt(image.length);
                    out.write(image);
                }
            }
            return bytes.toByteArray();
        case 4105: // search words, one page (mod) at a time: name, type, pinyin key, hotness
            List<JSONObject> words = new ArrayList<>();
            if (intParam(params, "mod", 1) == 1) {
                words = books();
            }
            out.writeInt(1);
            out.writeInt(words.size());
            for (JSONObject book : words) {
                out.writeUTF(book.getString("bookname"));
                out.writeInt(1);
                out.writeUTF(pinyin(book.getString("bookname")));
                out.writeInt(book.getInt("pv"));
            }
            return bytes.toByteArray();
        default:
            return entries(funid, params, user);
        }
    }

    private byte[] entries(int funid, Map<String, String> params, JSONObject user) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<Object[]> entries = new ArrayList<>();
        List<String> pairs = new ArrayList<>(); // the header's key/value strings
        // A list's address (href) is the request's: the reader reads funid, tab (pty), keyword (k) from it.
        StringBuilder query = new StringBuilder("http://books.example/book60/page.jsp?funid=" + funid);
        for (String name : new String[] {"pty", "bty", "specid", "k", "bookid"}) {
            if (params.containsKey(name)) {
                query.append('&').append(name).append('=').append(java.net.URLEncoder.encode(params.get(name), StandardCharsets.UTF_8));
            }
        }
        pageQuery = query.toString();
        int pn = Math.max(1, intParam(params, "pn", 1));
        switch (funid) {
        case -1080: // the search page (page 1): its hot words, the newest books, as its view reads any book list
        case 4002: // ranking: pty 1 newest, 2 most read, 3 and 4 by reader group
            List<JSONObject> ranked = books();
            int pty = intParam(params, "pty", 1);
            if (pty > 2) {
                ranked.removeIf(b -> b.optInt("reader") != pty);
            }
            ranked.sort(Comparator.comparingInt(b -> -(pty == 1 ? b.optInt("bookid") : b.optInt("pv"))));
            entries.add(json(20002, bookList(funid, "排行", ranked, pn)));
            break;
        case 4003: // categories, each with its books
            JSONArray types = new JSONArray();
            for (JSONObject category : array(catalogue.getJSONArray("categories"))) {
                JSONObject type = new JSONObject(category.toString());
                JSONArray list = new JSONArray();
                for (JSONObject book : books()) {
                    if (book.optInt("category") == category.getInt("id")) {
                        list.put(detail(book));
                    }
                }
                types.put(type.put("booklist", list));
            }
            entries.add(json(20001, new JSONObject().put("typelist", types).put("total", types.length())
                    .put("totalpage", 1).put("currentpage", 1)));
            break;
        case 4004: // one category's books
            List<JSONObject> inCategory = books();
            int bty = intParam(params, "bty", 0);
            inCategory.removeIf(b -> b.optInt("category") != bty);
            entries.add(json(20002, bookList(funid, params.getOrDefault("titl", ""), inCategory, pn)));
            break;
        case 4024: // search by name or author
            String key = params.getOrDefault("k", "");
            List<JSONObject> found = books();
            found.removeIf(b -> key.isEmpty() || !(b.optString("bookname").contains(key) || b.optString("author").contains(key)));
            entries.add(json(20002, bookList(funid, key, found, pn)));
            break;
        case 4006: // topic with its books
            for (JSONObject topic : array(catalogue.getJSONArray("topics"))) {
                if (topic.getInt("id") == intParam(params, "specid", 0)) {
                    entries.add(json(20005, new JSONObject().put("title", topic.getString("title"))
                            .put("topiclist", new JSONArray().put(topic)).put("total", 1).put("totalpage", 1).put("currentpage", 1)));
                    List<JSONObject> topicBooks = new ArrayList<>();
                    for (int i = 0; i < topic.getJSONArray("books").length(); i++) {
                        topicBooks.add(book(topic.getJSONArray("books").getInt(i)));
                    }
                    entries.add(json(20002, bookList(funid, topic.getString("title"), topicBooks, pn)));
                }
            }
            break;
        case 4020: // a book's page, as a message links it: shown as a server page (no view of the reader's takes it)
            JSONObject linked = book(intParam(params, "bookid", 0));
            entries.add(linked == null ? page("未知页面", "没有这本书") : page(linked.getString("bookname"),
                    "作者：" + linked.getString("author") + "\n" + linked.getString("detail")));
            break;
        case 4015: // book detail
        case 4031:
            JSONObject one = book(intParam(params, "bookid", 0));
            entries.add(json(20002, bookList(funid, one == null ? "" : one.getString("bookname"),
                    one == null ? new ArrayList<>() : new ArrayList<>(List.of(one)), 1)));
            break;
        case 4454: // recommendations
        case 4460:
            JSONArray recs = new JSONArray();
            for (int i = 0; i < catalogue.getJSONArray("home").length(); i++) {
                JSONObject book = book(catalogue.getJSONArray("home").getInt(i));
                recs.put(new JSONObject().put("id", book.getInt("bookid")).put("name", book.getString("bookname"))
                        .put("bookname", book.getString("bookname")).put("author", book.getString("author"))
                        .put("detail", book.getString("detail")).put("rtype", 1).put("imgid", book.getString("imgid"))
                        .put("title", book.getString("bookname")).put("pv", book.getInt("pv")));
            }
            entries.add(json(20009, new JSONObject().put("title", "推荐").put("style", 1).put("reclist", recs)));
            // The same books again as the page's list (style 0), under the cover board (style 1), then
            // the topics (rtype 2, which open the topic page 4006).
            JSONArray list = new JSONArray(recs.toString());
            for (JSONObject topic : array(catalogue.getJSONArray("topics"))) {
                list.put(new JSONObject().put("id", topic.getInt("id")).put("name", topic.getString("title")).put("rtype", 2)
                        .put("specname", topic.getString("title")).put("number", topic.getInt("number"))
                        .put("detail", topic.getString("summary")).put("pubtime", topic.getString("pubtime"))
                        .put("picid", book(topic.getJSONArray("books").getInt(0)).getString("imgid")));
            }
            entries.add(json(20009, new JSONObject().put("title", "推荐").put("style", 0).put("reclist", list)));
            break;
        case 4008: // chapter directory, ps chapters a page
            JSONObject dirBook = book(intParam(params, "bookid", 0));
            if (dirBook != null) {
                int ps = Math.max(1, intParam(params, "ps", 30));
                JSONArray chapters = dirBook.getJSONArray("chapters");
                JSONArray dirs = new JSONArray();
                for (int i = (pn - 1) * ps; i < Math.min(chapters.length(), pn * ps); i++) {
                    JSONObject chapter = chapters.getJSONObject(i);
                    dirs.put(new JSONObject().put("pid", chapter.getInt("pid")).put("pname", chapter.getString("pname"))
                            .put("feetype", chapter.optInt("price") > 0 ? 1 : 0));
                }
                entries.add(json(20004, new JSONObject().put("bookid", dirBook.getInt("bookid"))
                        .put("bookname", dirBook.getString("bookname")).put("updatetime", dirBook.getString("updatetime"))
                        .put("total", chapters.length())
                        .put("totalpage", (chapters.length() + ps - 1) / ps).put("currentpage", pn).put("dirlist", dirs)));
            }
            break;
        case 4009: // a chapter's text; a priced chapter answers its unpaid fee list instead
            JSONObject readBook = book(intParam(params, "bookid", 0));
            int p = Math.max(1, intParam(params, "p", 1));
            int total = readBook == null ? 0 : readBook.getJSONArray("chapters").length();
            if (readBook != null) { // the reader fetches a neighbour only when its number is positive; 0 is none
                Collections.addAll(pairs, "next_chapter", String.valueOf(p < total ? p + 1 : 0), "last_chapter", String.valueOf(p - 1),
                        "alltotal_chapter", String.valueOf(total), "total_chapter", String.valueOf(total));
            }
            if (p > total) {
                entries.add(toast("没有找到这一章"));
            } else {
                JSONObject chapter = readBook.getJSONArray("chapters").getJSONObject(p - 1);
                if (chapter.optInt("price") > 0) {
                    JSONArray fees = new JSONArray();
                    for (JSONObject fee : array(catalogue.getJSONArray("feeoptions"))) { // the chapter's or the book's own price
                        int money = ("book".equals(fee.getString("of")) ? readBook : chapter).getInt("price");
                        fees.put(new JSONObject().put("msg", fee.getString("msg")).put("value", money).put("money", money)
                                .put("isable", money <= user.getInt("balance") ? 1 : 0).put("isselected", 0));
                    }
                    entries.add(json(20008, new JSONObject().put("title", chapter.getString("pname"))
                            .put("name", readBook.getString("bookname")).put("feelist", fees)
                            .put("href", pageQuery + "&p=" + p + "&price={price}"))); // OK sends it as 4010 with the chosen price
                } else {
                    int free = 0;
                    while (free < total && readBook.getJSONArray("chapters").getJSONObject(free).optInt("price") == 0) {
                        free++;
                    }
                    Collections.addAll(pairs, "free_chapter", String.valueOf(free), "isdown_content", "1"); // a free chapter is kept on the device
                    keepOnShelf(user, readBook.getInt("bookid"), "http://books.example/book60/page.jsp?funid=4009&bookid="
                            + readBook.getInt("bookid") + "&p=" + p);
                    entries.add(json(20007, new JSONObject().put("bookid", readBook.getInt("bookid"))
                            .put("bookname", readBook.getString("bookname")).put("author", readBook.getString("author"))
                            .put("pid", chapter.getInt("pid")).put("pname", chapter.getString("pname"))
                            .put("newest", readBook.getJSONArray("chapters").length()).put("content", chapter.getString("content"))));
                }
            }
            break;
        case 4456: // books of the local shelf, posted to join the user's shelf
            for (String id : params.getOrDefault("bookids", "").split(",")) {
                if (!id.trim().isEmpty() && book(Integer.parseInt(id.trim())) != null) {
                    keepOnShelf(user, Integer.parseInt(id.trim()), null);
                }
            }
            entries.add(toast("书架已同步"));
            break;
        case 4444: // the user's shelf
        case 4458:
            JSONArray shelf = new JSONArray();
            JSONArray newest = new JSONArray();
            JSONArray ids = user.getJSONArray("shelf");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject book = book(ids.getInt(i));
                shelf.put(new JSONObject().put("bookid", book.getInt("bookid")).put("bookname", book.getString("bookname"))
                        .put("imgid", book.getString("imgid")).put("updatetime", book.getString("updatetime"))
                        .put("recentlyurl", user.optJSONObject("read") == null ? "" : user.getJSONObject("read").optString(String.valueOf(book.getInt("bookid")))));
                newest.put(new JSONObject().put("bookid", book.getInt("bookid")).put("menuid", book.getJSONArray("chapters").length()));
            }
            // the shelf sync (4458) reads the bag list and the newest chapters of its books
            entries.add(json(20017, new JSONObject().put("funid", funid).put("datalist", shelf).put("totalpage", 1).put("currentpage", 1)));
            if (funid == 4458) {
                entries.add(json(20019, new JSONObject().put("funid", funid).put("menulist", newest)));
            }
            break;
        case 4012: // user centre
            entries.add(json(20010, new JSONObject(user.toString()).put("links", user.getJSONArray("links"))));
            break;
        case 4013: // consumption and recharge records: the stand-in sells nothing, so both stay empty
        case 4014:
            entries.add(json(20011, new JSONObject().put("title", funid == 4013 ? "消费记录" : "充值记录")
                    .put("totalpage", 0).put("recordlist", new JSONArray())));
            break;
        case 4023: // auto-renew off
            user.put("isauto", 0);
            entries.add(toast("已取消自动续订"));
            break;
        case 4010: // buying a priced chapter from its fee list: refused, nothing is sold
            JSONObject feeBook = book(intParam(params, "bookid", 0));
            int feeChapter = Math.max(1, intParam(params, "p", 1));
            int price = feeBook == null || feeChapter > feeBook.getJSONArray("chapters").length() ? 0
                    : feeBook.getJSONArray("chapters").getJSONObject(feeChapter - 1).optInt("price");
            entries.add(toast(price > user.getInt("balance") ? "余额不足：本章需" + price + "谷粒，余额" + user.getInt("balance") + "谷粒，未购买"
                    : "购买服务暂不可用，未购买"));
            break;
        case 4022: // recharge: no payment service behind the stand-in
            entries.add(popup("充值", "充值服务暂不可用", "确定", "取消"));
            break;
        case 4457: // messages
            JSONArray messages = catalogue.getJSONArray("messages");
            entries.add(json(20018, new JSONObject().put("funid", funid).put("total", messages.length())
                    .put("totalpage", 1).put("currentpage", 1).put("datalist", messages)));
            break;
        default: // the catalogue's text pages (help), else none
            JSONObject text = catalogue.getJSONObject("pages").optJSONObject(String.valueOf(funid));
            entries.add(text == null ? page("未知页面", "这个页面还没有内容: " + funid) : page(text.getString("title"), text.getString("text")));
            break;
        }
        out.writeUTF("evrotia"); // the packet's marks: the reader takes a chapter (4009) only under both
        out.writeUTF("ggbook"); // the channel: the reader caches the store home (4460) only under it
        out.writeInt(pairs.size() / 2);
        for (String text : pairs) {
            out.writeUTF(text);
        }
        out.writeInt(entries.size());
        for (Object[] entry : entries) {
            out.writeInt((Integer) entry[0]);
            byte[] payload = (byte[]) entry[1];
            out.writeInt(payload.length);
            out.write(payload);
        }
        return bytes.toByteArray();
    }

    private JSONObject user(String gg) throws JSONException {
        JSONObject users = catalogue.getJSONObject("users");
        String id = gg == null ? "" : gg;
        if (!users.has(id)) {
            users.put(id, new JSONObject(newUser).put("gg", id));
        }
        return users.getJSONObject(id);
    }

    private void keepOnShelf(JSONObject user, int bookId, String readUrl) throws JSONException {
        JSONArray shelf = user.getJSONArray("shelf");
        boolean present = false;
        for (int i = 0; i < shelf.length(); i++) {
            present |= shelf.getInt(i) == bookId;
        }
        if (!present) {
            shelf.put(bookId);
        }
        if (readUrl != null) {
            if (user.optJSONObject("read") == null) {
                user.put("read", new JSONObject());
            }
            user.getJSONObject("read").put(String.valueOf(bookId), readUrl);
        }
    }

    private List<JSONObject> books() throws JSONException {
        return array(catalogue.getJSONArray("books"));
    }

    private JSONObject book(int id) throws JSONException {
        for (JSONObject book : books()) {
            if (book.getInt("bookid") == id) {
                return book;
            }
        }
        return null;
    }

    /** A book as the list controls read it (BookDetail), its cover as the image item. */
    private JSONObject detail(JSONObject book) throws JSONException {
        JSONArray chapters = book.getJSONArray("chapters");
        JSONObject last = chapters.getJSONObject(chapters.length() - 1);
        return new JSONObject().put("bookid", book.getInt("bookid")).put("bookname", book.getString("bookname"))
                .put("author", book.getString("author")).put("detail", book.getString("detail")).put("pv", book.getInt("pv"))
                .put("wordsum", book.getInt("wordsum")).put("status", book.getInt("status")).put("imgid", book.getString("imgid"))
                .put("title", book.getString("bookname")).put("name", book.getString("bookname")).put("extra", book.getString("author"))
                .put("newestid", last.getInt("pid")).put("newestname", last.getString("pname")).put("comcount", 0);
    }

    private JSONObject bookList(int funid, String title, List<JSONObject> books, int pn) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = (pn - 1) * PAGE_SIZE; i < Math.min(books.size(), pn * PAGE_SIZE); i++) {
            list.put(detail(books.get(i)));
        }
        return new JSONObject().put("funid", funid).put("title", title).put("total", books.size())
                .put("href", pageQuery + "&pn=" + pn)
                .put("totalpage", (books.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("currentpage", pn).put("blist", list);
    }

    private static Object[] json(int kind, JSONObject payload) {
        return new Object[] {kind, payload.toString().getBytes(StandardCharsets.UTF_8)};
    }

    private static Object[] toast(String message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(17); // Gravity.CENTER
        out.writeInt(0);
        out.writeUTF(message);
        return new Object[] {30001, bytes.toByteArray()};
    }

    /** A server-driven page (CommonPage): header image, then one text item. */
    private static Object[] page(String title, String text) throws IOException, JSONException {
        return new Object[] {30003, commonPage(title, text)};
    }

    private static Object[] popup(String headline, String body, String confirm, String cancel) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(commonPage(headline, body));
        out.writeUTF(headline);
        out.writeUTF(body);
        out.writeUTF(confirm);
        out.writeUTF(cancel);
        return new Object[] {30002, bytes.toByteArray()};
    }

    private static byte[] commonPage(String title, String text) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF(title);
        out.writeInt(1);
        out.writeLong(-1L);
        out.writeUTF("");
        out.writeUTF("");
        out.writeInt(0);
        out.writeInt(1);
        out.writeUTF(new JSONObject().put("type", 10001).put("value", text).put("fontsize", -1).put("color", -1).toString()); // -1: the reader's own size and colour
        return bytes.toByteArray();
    }

    private static String pinyin(String text) {
        StringBuilder key = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            key.append(readings != null && readings.length > 0 ? readings[0].replaceAll("[0-9]", "") : String.valueOf(c));
        }
        return key.toString().toUpperCase();
    }

    private static List<JSONObject> array(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
