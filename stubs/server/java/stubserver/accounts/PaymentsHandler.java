/*
 * Stand-in for the reader's pay platform (http://payments.example/PayServer/...). Not the real
 * platform, and no payment service stands behind it: main.jsp is the recharge page (the ways to pay
 * in data/accounts/recharge.json, each a link that the reader opens), easyrecharge/geturl.jsp the
 * amounts of the phone-bill recharge, and mm/pay.jsp keeps each order posted and answers that it
 * is not paid. No order is ever reported as paid.
 */
package stubserver.accounts;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

public class PaymentsHandler implements StubServer.Handler {
    private static final String BASE = "http://payments.example/PayServer/interface/payplatform/reader/android/";

    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());

    @Override
    public String[] hosts() {
        return new String[] {"payments.example"};
    }

    /** The orders posted so far, each with its parameters and "state". */
    public List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StubServer.params(exchange);
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject data = new JSONObject(StubServer.readData("accounts/recharge.json"));
            if (path.endsWith("/android/main.jsp")) {
                StringBuilder html = new StringBuilder("<html><head><title>").append(data.getString("title"))
                        .append("</title></head><body><h3>").append(data.getString("title")).append("</h3>");
                JSONArray ways = data.getJSONArray("ways");
                for (int i = 0; i < ways.length(); i++) {
                    JSONObject way = ways.getJSONObject(i);
                    html.append("<p><a href=\"").append(BASE).append(way.getString("path")).append("?funid=")
                            .append(way.getInt("funid")).append("&amp;uid=").append(params.getOrDefault("uid", ""))
                            .append("\">").append(way.getString("title")).append("</a></p>");
                }
                StubServer.replyText(exchange, "text/html", html.append("</body></html>").toString());
            } else if (path.endsWith("/easyrecharge/geturl.jsp")) {
                StubServer.replyText(exchange, "application/json", new JSONObject().put("tip", data.getString("tip"))
                        .put("tips", data.getJSONArray("tips")).put("items", data.getJSONArray("items")).toString());
            } else if (path.endsWith("/mm/pay.jsp")) {
                StubServer.replyText(exchange, "application/json", new JSONObject().put("msg", order(data, params)).toString());
            } else {
                StubServer.reply(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Keeps the order and says why it stays unpaid. */
    private String order(JSONObject data, Map<String, String> params) throws JSONException {
        JSONArray items = data.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(params.get("itemid"))) {
                params.put("state", "unpaid");
                orders.add(params);
                return items.getJSONObject(i).getString("title") + "：订单" + orders.size() + "未支付，没有可用的支付服务";
            }
        }
        return "没有这个充值项";
    }
}
