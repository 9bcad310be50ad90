// Stand-in for the update server (https://updates.example), for tests and local tries only.
// /api/version answers with the version it was last given through publish(), and the file of
// that version is served at its downloadUrl.
package stubs;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UpdateStub {
    private static volatile Map<String, Object> version;
    private static volatile byte[] file;

    private UpdateStub() { }

    /** Makes versionCode/versionName the current release, with notes and the file's bytes. */
    public static void publish(int versionCode, String versionName, String notes, byte[] apk) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("downloadUrl", "https://updates.example/files/pinpilot-" + versionName + ".apk");
        v.put("notes", notes);
        version = v;
        file = apk;
    }

    static void install() {
        StubServer.register("updates.example", "/api/version", ex -> {
            if (version == null) StubServer.send(ex, 404, "text/plain", "no release");
            else StubServer.send(ex, 200, "application/json", Json.write(version));
        });
        StubServer.register("updates.example", "/files/", ex -> {
            if (version == null || !ex.getRequestURI().toString().endsWith(
                    String.valueOf(version.get("downloadUrl")).replace("https://updates.example", ""))) {
                StubServer.send(ex, 404, "text/plain", "no such file");
            } else {
                StubServer.send(ex, 200, "application/vnd.android.package-archive", file);
            }
        });
    }
}
