// Stand-in for the user's HTTP proxy (the host:port[:user:pass] typed into the proxy screens), for
// tests and local tries only: a plain HTTP proxy on 127.0.0.1 that serves CONNECT only and really
// tunnels the bytes both ways to the named host:port. Started with a user, it wants
// "Proxy-Authorization: Basic base64(user:pass)" and answers 407 without it; other methods get
// 405, an unreachable target 502. Each established tunnel's target is noted in tunnels().
// Run alone: java stubs.ProxyStub PORT [USER PASS]
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProxyStub implements AutoCloseable {
    private final ServerSocket server;
    private final String auth; // expected Proxy-Authorization value, null when open
    private final List<String> tunnels = new CopyOnWriteArrayList<>();

    private ProxyStub(int port, String user, String pass) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        auth = user == null ? null
                : "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
        daemon("proxy-accept", this::acceptLoop);
    }

    /** Starts a proxy on 127.0.0.1 at a free port; user null means no authentication. */
    public static ProxyStub start(String user, String pass) throws IOException { return new ProxyStub(0, user, pass); }

    public int port() { return server.getLocalPort(); }

    /** host:port of every tunnel opened so far, in order. */
    public List<String> tunnels() { return tunnels; }

    @Override public void close() throws IOException { server.close(); }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                daemon("proxy-client", () -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String[] head = readHead(in).split("\r\n");
            String[] line = head[0].split(" ");
            if (line.length != 3 || !line[0].equals("CONNECT")) {
                reply(out, "405 Method Not Allowed", "Allow: CONNECT\r\n");
                return;
            }
            if (auth != null && !hasHeader(head, "Proxy-Authorization", auth)) {
                reply(out, "407 Proxy Authentication Required", "Proxy-Authenticate: Basic realm=\"proxy\"\r\n");
                return;
            }
            int colon = line[1].lastIndexOf(':');
            Socket upstream = new Socket();
            try {
                upstream.connect(new InetSocketAddress(line[1].substring(0, colon), Integer.parseInt(line[1].substring(colon + 1))), 5000);
            } catch (IOException | RuntimeException e) {
                reply(out, "502 Bad Gateway", "");
                return;
            }
            try (upstream) {
                tunnels.add(line[1]);
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread back = daemon("proxy-down", () -> pump(upstream, client));
                pump(client, upstream);
                back.join();
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    /** Copies from one socket to the other until EOF, then half-closes the other side. */
    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // either side closed
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            head.write(b);
            if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) break;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }

    private static boolean hasHeader(String[] head, String name, String value) {
        for (int i = 1; i < head.length; i++) {
            int colon = head[i].indexOf(':');
            if (colon > 0 && head[i].substring(0, colon).trim().equalsIgnoreCase(name)
                    && head[i].substring(colon + 1).trim().equals(value)) return true;
        }
        return false;
    }

    private static void reply(OutputStream out, String status, String headers) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static Thread daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    public static void main(String[] args) throws Exception {
        ProxyStub p = new ProxyStub(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("proxy listening on 127.0.0.1:" + p.port());
        Thread.currentThread().join();
    }
}
