/*
 * Stand-in for the reader's account server (http://accounts.example/JsonApi/...). Not the real
 * server: accounts start from data/accounts/users.json and are kept in memory with what is posted.
 * SMS_Down keeps a fresh code for the phone (no SMS is sent; codeFor reads it), Reg checks it and
 * signs the phone in, creating its account on first use; Login, UserExists, PassChange and GetInfo
 * work on the kept accounts. Answers are the JSON the reader's JsonParser reads ({"msg": "200:..."
 * or an error code, "ggInfo": {ID, Mobile, Name, Sid}, "pass", "account"}); SMS_Down answers the
 * text "code:message." that TextResponse reads.
 */
package stubserver.accounts;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class AccountsHandler implements StubServer.Handler {
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private JSONArray users;
    private int nextId;

    @Override
    public String[] hosts() {
        return new String[] {"accounts.example"};
    }

    @Override
    public boolean accepts(String path) {
        return path.toLowerCase().startsWith("/jsonapi/");
    }

    /** The code last sent to this phone, as the user would read it from the SMS. */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath().toLowerCase();
        try {
            String body = answer(path.substring(path.lastIndexOf('/') + 1), params);
            StubServer.replyText(exchange, body.startsWith("{") ? "application/json" : "text/plain", body);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private synchronized String answer(String page, Map<String, String> params) throws IOException, JSONException {
        if (users == null) {
            JSONObject data = new JSONObject(StubServer.readData("accounts/users.json"));
            users = data.getJSONArray("users");
            nextId = data.getInt("nextId");
        }
        String mobile = params.getOrDefault("FT_USER_MOBILE", "");
        JSONObject user;
        switch (page) {
        case "sms_down.aspx":
            if (!mobile.matches("\\d{11}")) {
                return "400:手机号码不正确。";
            }
            codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return "200:验证码已发送。";
        case "reg.aspx": // registration and SMS login: the code sent to the phone must match
            String code = codes.get(mobile);
            if (code == null || !code.equals(params.get("FT_USER_CHECKCODE"))) {
                return msg("400:验证码不正确").toString();
            }
            codes.remove(mobile);
            user = find("Mobile", mobile);
            if (user == null) {
                String pass = params.getOrDefault("FT_USER_PASS", String.format("%06d", random.nextInt(1000000)));
                user = new JSONObject().put("ID", String.valueOf(nextId++)).put("Mobile", mobile)
                        .put("Name", params.getOrDefault("FT_USER_NAME", "")).put("pass", pass);
                users.put(user);
            }
            return signedIn(user, "200:登录成功");
        case "login.aspx":
            user = find("ID", params.getOrDefault("uid", ""));
            if (user == null) {
                user = find("Mobile", params.getOrDefault("uid", ""));
            }
            if (user == null || !user.getString("pass").equals(params.get("pw"))) {
                return msg("401:用户名或密码不正确").toString();
            }
            return signedIn(user, "200:登录成功");
        case "userexists.aspx":
            user = find("Name", params.getOrDefault("FT_USER_NAME", ""));
            return msg(user == null ? "404:用户不存在" : "200:用户已存在").toString();
        case "passchange.aspx":
            user = find("ID", params.getOrDefault("FT_USER_GGID", ""));
            if (user == null || !user.getString("pass").equals(params.get("FT_USER_OLDPASS"))) {
                return msg("401:原密码不正确").toString();
            }
            user.put("pass", params.getOrDefault("FT_USER_NEWPASS", ""));
            return msg("100:密码已修改").put("pass", user.getString("pass")).toString(); // the reader reads 100 as changed
        case "getinfo.aspx":
            user = find("ID", params.getOrDefault("FT_USER_GGID", ""));
            if (user == null) {
                return msg("404:用户不存在").toString();
            }
            return msg("200").put("ggInfo", info(user, user.optString("Sid"))).toString();
        default:
            return msg("404:" + page).toString();
        }
    }

    private String signedIn(JSONObject user, String message) throws JSONException {
        user.put("Sid", Long.toHexString(random.nextLong()));
        return msg(message).put("ggInfo", info(user, user.getString("Sid"))).put("pass", user.getString("pass"))
                .put("account", user.getString("ID")).toString();
    }

    private static JSONObject info(JSONObject user, String sid) throws JSONException {
        return new JSONObject().put("ID", user.getString("ID")).put("Mobile", user.getString("Mobile"))
                .put("Name", user.getString("Name")).put("Sid", sid);
    }

    private static JSONObject msg(String message) throws JSONException {
        return new JSONObject().put("msg", message);
    }

    private JSONObject find(String key, String value) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            if (!value.isEmpty() && value.equals(users.getJSONObject(i).optString(key))) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
