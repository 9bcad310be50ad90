// Stand-in HTTPS server for the fixed hosts the app calls (Pinterest, pinimg, later the licence,
// update and AI hosts), for tests and local tries only. The JVM under test maps those names to
// 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts and trusts the certificate made by
// stubs/make-cert.sh with -Djavax.net.ssl.trustStore=<dir>/stub-trust.p12.
// System properties: stubs.port (default 443), stubs.keystore (PKCS12 holding the key, required),
// stubs.storepass (default changeit).
// Requests go to the handler registered for the Host header (port dropped) with the longest
// matching path prefix; anything else is answered 404. Stub classes add their routes with
// register(...) from an install() method that start() calls.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final Map<String, Map<String, HttpHandler>> ROUTES = new ConcurrentHashMap<>();
    private static StubServer running;
    private final HttpsServer server;

    private StubServer(HttpsServer server) { this.server = server; }

    public static void register(String host, String pathPrefix, HttpHandler handler) {
        ROUTES.computeIfAbsent(host.toLowerCase(Locale.ROOT), h -> new ConcurrentHashMap<>()).put(pathPrefix, handler);
    }

    /** Starts the server once; later calls return the same running instance. */
    public static synchronized StubServer start() throws Exception {
        if (running != null) return running;
        PinterestStub.install();
        PinterestActionsStub.install();
        LicenseStub.install();
        UpdateStub.install();
        AiStub.install();
        IpifyStub.install();
        String keystore = System.getProperty("stubs.keystore");
        if (keystore == null) throw new IllegalStateException("set -Dstubs.keystore=<dir>/stub.p12 (see stubs/make-cert.sh)");
        char[] pass = System.getProperty("stubs.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(keystore))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.parseInt(System.getProperty("stubs.port", "443"));
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubs"); t.setDaemon(true); return t; }));
        s.createContext("/", StubServer::dispatch);
        s.start();
        running = new StubServer(s);
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.server.stop(0);
        running = null;
    }

    public int port() { return server.getAddress().getPort(); }

    private static void dispatch(HttpExchange ex) throws IOException {
        try (ex) {
            // Read the whole request body first: answering before it is read made the JDK server
            // drop the kept-alive connection now and then, failing the client's next POST.
            ex.setStreams(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()), null);
            Map<String, HttpHandler> routes = ROUTES.getOrDefault(host(ex), Map.of());
            String path = ex.getRequestURI().getPath();
            String best = null;
            for (String prefix : routes.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best == null) send(ex, 404, "text/plain", "no stub for " + host(ex) + path);
            else routes.get(best).handle(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e)); } catch (Exception ignored) { }
        }
    }

    // ---- helpers for the stub handlers ----

    public static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
    }

    public static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        send(ex, code, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Query string (or a form body) as decoded name -> value. */
    public static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static Map<String, String> query(HttpExchange ex) { return params(ex.getRequestURI().getRawQuery()); }

    public static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) m.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stubs listening on 127.0.0.1:" + start().port());
        Thread.currentThread().join();
    }
}
