/*
 * Stand-in for the app's servers (the ".example" hosts the code names). Not the real servers:
 * one small HTTP server, on the loopback address, that answers each host from the handler
 * registered for it. stubs/hosts points those hosts at 127.0.0.1 (JVM option
 * -Djdk.net.hosts.file=stubs/hosts); the server listens on every port that a handler names, and
 * on port 443 over HTTPS (for update.example, which the app asks by https://).
 * Its key is stubs/server/tls.p12: a self-signed PKCS12 keystore (alias stubserver, password
 * "stubserver", valid from 2020 for 36500 days) whose certificate names that host; the test JVM
 * takes it as its trust store (javax.net.ssl.trustStore, in pom.xml's surefire argLine). Made with
 *   keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00" -validity 36500
 *     -dname "CN=update.example" -ext "SAN=dns:update.example" -storetype PKCS12 -keystore stubs/server/tls.p12 -storepass stubserver
 * Handlers do the real work from data files under stubs/server/data and keep what is posted.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

public final class StubServer {

    /** One handler answers the requests for its hosts. */
    public interface Handler {
        /** The host names it answers for, without port (e.g. "api.example"). */
        String[] hosts();

        /** The ports it listens on. */
        default int[] ports() {
            return new int[] {80};
        }

        /** Whether it answers this path; several handlers may share a host, split by path. */
        default boolean accepts(String path) {
            return true;
        }

        void handle(HttpExchange exchange) throws IOException;
    }

    /** Handler classes, one line each area. */
    private static final String[] HANDLERS = {
        "stubserver.live.LiveHandler",
        "stubserver.live.SportsDataHandler",
        "stubserver.liveold.OldRoomsHandler",
        "stubserver.billing.BillingHandler",
        "stubserver.news.ArticleHandler",
        "stubserver.news.ChannelsHandler",
        "stubserver.news.NewsHandler",
        "stubserver.books.BooksHandler",
        "stubserver.accounts.AccountsHandler",
        "stubserver.accounts.PaymentsHandler",
    };

    /** The HTTPS port, its key store and the store's password (see the header). */
    private static final int TLS_PORT = 443;
    private static final String KEY_STORE = "stubs/server/tls.p12";
    private static final char[] KEY_PASSWORD = "stubserver".toCharArray();

    /** The JVM-wide key under which the serving instance keeps its stop action. */
    private static final String ACTIVE = "stubserver.active";

    private static StubServer running;

    private final Map<String, List<Handler>> byHost = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Runnable stopper = this::stop;

    private StubServer() {
    }

    /**
     * Starts the server for this class loader and returns it. Robolectric loads the test classes
     * once per sandbox: a server that another class loader started is stopped first, so the one
     * that serves is always the one whose handlers the calling test sees.
     */
    public static StubServer start() {
        synchronized (System.getProperties()) {
            Object active = System.getProperties().get(ACTIVE);
            if (running != null && active == running.stopper) {
                return running;
            }
            if (active instanceof Runnable) {
                ((Runnable) active).run();
            }
            StubServer server = new StubServer();
            try {
                for (String name : HANDLERS) {
                    server.register((Handler) Class.forName(name).getDeclaredConstructor().newInstance());
                }
                server.listenRetrying();
            } catch (Exception e) {
                server.stop();
                throw new IllegalStateException("stub server failed to start", e);
            }
            running = server;
            System.getProperties().put(ACTIVE, server.stopper);
            return server;
        }
    }

    /** The handler that answers this host and path, or null. */
    public Handler handlerFor(String host, String path) {
        for (Handler handler : byHost.getOrDefault(host.toLowerCase(), List.of())) {
            if (handler.accepts(path)) {
                return handler;
            }
        }
        return null;
    }

    private void register(Handler handler) {
        for (String host : handler.hosts()) {
            byHost.computeIfAbsent(host.toLowerCase(), h -> new ArrayList<>()).add(handler);
        }
    }

    /** Another test JVM on this machine may hold the ports for a while: wait for them. */
    private void listenRetrying() throws IOException, InterruptedException {
        for (int attempt = 1; ; attempt++) {
            try {
                listen();
                return;
            } catch (java.net.BindException e) {
                stop();
                if (attempt == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    private void listen() throws IOException {
        Map<Integer, Boolean> ports = new LinkedHashMap<>();
        for (List<Handler> handlers : byHost.values()) {
            for (Handler handler : handlers) {
                for (int port : handler.ports()) {
                    ports.put(port, true);
                }
            }
        }
        ports.put(TLS_PORT, true);
        for (int port : ports.keySet()) {
            HttpServer server = port == TLS_PORT ? httpsServer() : HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            servers.add(server);
        }
    }

    /** The HTTPS server, with the key of stubs/server/tls.p12. */
    private static HttpsServer httpsServer() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEY_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEY_PASSWORD);
            // Conscrypt: once Robolectric puts it first among the providers, the JDK's own TLS fails to
            // make an engine (it asks the first provider for EC curves that Conscrypt lacks).
            SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            Handler handler = handlerFor(host, exchange.getRequestURI().getPath());
            if (handler == null) {
                reply(exchange, 404, "text/plain", ("no stand-in for " + host).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // Helpers for handlers.

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void replyText(HttpExchange exchange, String contentType, String body) throws IOException {
        reply(exchange, 200, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The query parameters of the URL, then those of a form-encoded body. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(exchange.getRequestMethod()) && type != null
                && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body(exchange), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A data file under stubs/server/data. */
    public static File dataFile(String path) {
        File base = new File(System.getProperty("stub.data", "stubs/server/data"));
        return new File(base, path);
    }

    public static String readData(String path) throws IOException {
        return new String(Files.readAllBytes(dataFile(path).toPath()), StandardCharsets.UTF_8);
    }
}
