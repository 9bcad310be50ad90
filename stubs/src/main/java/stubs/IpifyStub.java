// Stand-in for ipify (api.ipify.org), the IP echo service the proxy test screen loads, for tests
// and local tries only: it answers the address the request came from, as seen by the stub server.
//   GET /?format=json   {"ip":"<address>"}
//   GET /               <address> as plain text
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;

public final class IpifyStub {
    public static final String HOST = "api.ipify.org";

    private IpifyStub() { }

    static void install() {
        StubServer.register(HOST, "/", IpifyStub::ip);
    }

    static void ip(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        if ("json".equals(StubServer.query(ex).get("format"))) StubServer.send(ex, 200, "application/json", Json.write(Json.obj("ip", ip)));
        else StubServer.send(ex, 200, "text/plain", ip);
    }
}
