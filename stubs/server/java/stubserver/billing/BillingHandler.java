/*
 * Stand-in for the phone-bill billing server (http://api.billing.example:8089), answering the
 * billing library's XML: /taac (copyright declaration), /trust (order query) and /trusted3
 * (authorisation, subscribe, unsubscribe). Apps and products come from data/billing/apps.properties;
 * every message posted is kept, and authorisations are recorded as orders. It holds no key that
 * could sign a copyright or a licence and confirms no payment: each reply is a refusal, chosen by
 * what it finds (unknown app 5, unknown product 11, unknown session 12, otherwise 1 for a device
 * it cannot trust, 2 when no paid order exists, 15 when the order is recorded but unpaid).
 */
package stubserver.billing;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

public class BillingHandler implements StubServer.Handler {
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());

    @Override
    public String[] hosts() {
        return new String[] {"api.billing.example"};
    }

    @Override
    public int[] ports() {
        return new int[] {8089};
    }

    /** Every message posted so far, each as its fields plus "path" and "MsgType". */
    public List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(StubServer.body(exchange), StandardCharsets.UTF_8);
        Map<String, String> message = new LinkedHashMap<>();
        Matcher field = FIELD.matcher(body);
        while (field.find()) {
            message.put(field.group(1), field.group(2));
        }
        String path = exchange.getRequestURI().getPath();
        message.put("path", path);
        // The copyright application has no MsgType: its root element names it.
        Matcher root = Pattern.compile("<(\\w+)>").matcher(body);
        message.putIfAbsent("MsgType", root.find() ? root.group(1) : "");
        received.add(message);

        Properties apps = new Properties();
        apps.load(new StringReader(StubServer.readData("billing/apps.properties")));
        String appId = message.getOrDefault("AppID", message.get("appuid"));
        String key = apps.getProperty(appId + ".key");
        if (path.equals("/taac")) {
            String reason = key == null ? "unknown app " + appId : "no copyright declaration is issued here";
            StubServer.replyText(exchange, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><applyCopyrightDeclarationResp>"
                    + "<result>0</result><errormsg>" + reason + "</errormsg></applyCopyrightDeclarationResp>");
            return;
        }
        String type = message.get("MsgType");
        String payCode = message.get("PayCode");
        int code;
        if (type.equals("Trusted3SubscribeReq")) {
            code = find("SessionID", message.get("SessionID")) == null ? 12 : 1;
        } else if (key == null) {
            code = 5;
        } else if (payCode != null && apps.getProperty(appId + "." + payCode) == null) {
            code = 11;
        } else if (type.equals("Trusted3AuthReq")) {
            Map<String, String> order = new LinkedHashMap<>(message);
            order.put("OrderID", "order-" + (orders.size() + 1));
            order.put("state", "unpaid");
            orders.add(order);
            code = 1;
        } else {
            // Trusted2QueryReq, Trusted2UnSubsReq: no order of this product is paid.
            code = find("PayCode", payCode) == null ? 2 : 15;
        }
        String reply = type.replace("Req", "Resp");
        String signed = "<MsgType>" + reply + "</MsgType><Version>" + message.getOrDefault("Version", "")
                + "</Version><ReturnCode>" + code + "</ReturnCode><TradeID>" + message.getOrDefault("TradeID", "")
                + "</TradeID>";
        StubServer.replyText(exchange, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + reply + ">" + signed
                + "<RespMd5>" + md5(signed + (key == null ? "" : key)) + "</RespMd5></" + reply + ">");
    }

    private Map<String, String> find(String field, String value) {
        synchronized (orders) {
            for (Map<String, String> order : orders) {
                if (value != null && value.equals(order.get(field))) {
                    return order;
                }
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
