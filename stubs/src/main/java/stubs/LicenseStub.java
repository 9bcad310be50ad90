// Stand-in for the licence server (https://licensing.example/api/validate), for tests and local
// tries only. It knows no key: every request is refused with valid=false and a message naming the
// key it was sent, so no start, test or try gets past the app's licence gate through it.
package stubs;

public final class LicenseStub {
    private LicenseStub() { }

    static void install() {
        StubServer.register("licensing.example", "/api/validate", ex -> {
            String key = Json.parse(StubServer.body(ex)) instanceof java.util.Map<?, ?> m && m.get("key") != null
                ? String.valueOf(m.get("key")) : "";
            StubServer.send(ex, 403, "application/json",
                Json.write(java.util.Map.of("valid", false, "message", "Ключ " + key + " не найден")));
        });
    }
}
