// Stand-in for Pinterest's web servers (www./ru.pinterest.com, one shared state) and its media
// hosts (i.pinimg.com, v1.pinimg.com), for tests and local tries only. It answers only from what a
// test seeds here (users with session cookies, pins, media bytes), never from canned bodies.
//   GET  /                               home page; __PWS_DATA__ names the _pinterest_sess user
//   POST /resource/BoardsResource/get/   client_context.user of the session (CSRF checked)
//   GET  /resource/SearchResource/get/   matching pins, page_size and bookmark paging
//   GET  /search/pins/?q= , /search/videos/?q=   HTML pages (__PWS_DATA__ + <img> tags)
//   i.pinimg.com, v1.pinimg.com          seeded bytes by path
// Response shapes follow what the app parses (ImageParser, VideoParser, AuthActivity*), which
// is not always Pinterest's: SearchResource's data is a pin array and its bookmark a
// one-element array. Later stubs reach the state through the package-visible fields.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PinterestStub {
    public record User(String username, long id, String fullName) { }

    /** videoUrl is null for image pins. */
    public record Pin(String id, String text, String imageUrl, String videoUrl, String board) { }

    static final Map<String, User> users = new ConcurrentHashMap<>();    // username -> user
    static final Map<String, User> sessions = new ConcurrentHashMap<>(); // _pinterest_sess value -> user
    static final List<Pin> pins = new CopyOnWriteArrayList<>();
    static final Map<String, byte[]> media = new ConcurrentHashMap<>();  // host + path -> bytes
    static volatile String csrfToken = token();

    private PinterestStub() { }

    // ---- seeding API ----

    /** Adds (or replaces) a user and returns a new _pinterest_sess cookie value for it. */
    public static String addUser(String username, long id) { return addUser(username, id, username); }

    public static String addUser(String username, long id, String fullName) {
        User u = new User(username, id, fullName);
        users.put(username, u);
        String sess = token();
        sessions.put(sess, u);
        return sess;
    }

    /** The csrftoken value the home page hands out; any cookie equal to the header passes. */
    public static String csrfToken() { return csrfToken; }

    /** imageUrl: the original, e.g. https://i.pinimg.com/originals/ab/cd/x.jpg. */
    public static Pin addPin(String id, String text, String imageUrl, String board) {
        return addVideoPin(id, text, imageUrl, null, board);
    }

    /** videoUrl on v1.pinimg.com; the HTML fallback finds only .../videos/iht/expMp4/....mp4. */
    public static Pin addVideoPin(String id, String text, String imageUrl, String videoUrl, String board) {
        Pin p = new Pin(id, text, imageUrl, videoUrl, board);
        pins.add(p);
        return p;
    }

    /** Bytes served by i.pinimg.com at path, e.g. "/originals/ab/cd/x.jpg". */
    public static void addImage(String path, byte[] bytes) { media.put("i.pinimg.com" + path, bytes); }

    /** Bytes served by v1.pinimg.com at path. */
    public static void addVideo(String path, byte[] bytes) { media.put("v1.pinimg.com" + path, bytes); }

    public static List<Pin> pins() { return Collections.unmodifiableList(pins); }

    public static void reset() {
        users.clear();
        sessions.clear();
        pins.clear();
        media.clear();
        csrfToken = token();
    }

    /** The user of the request's _pinterest_sess cookie, or null. */
    public static User userOf(HttpExchange ex) {
        String sess = StubServer.cookies(ex).get("_pinterest_sess");
        return sess == null ? null : sessions.get(sess);
    }

    /** Pins whose text holds every word of the query (case-insensitive), in insertion order. */
    public static List<Pin> search(String query, boolean videosOnly) {
        List<String> want = words(query);
        List<Pin> out = new ArrayList<>();
        for (Pin p : pins) {
            if ((!videosOnly || p.videoUrl() != null) && words(p.text()).containsAll(want)) out.add(p);
        }
        return out;
    }

    static void install() {
        for (String host : List.of("www.pinterest.com", "ru.pinterest.com")) {
            StubServer.register(host, "/", PinterestStub::home);
            StubServer.register(host, "/resource/BoardsResource/get/", PinterestStub::boards);
            StubServer.register(host, "/resource/SearchResource/get/", PinterestStub::searchResource);
            StubServer.register(host, "/search/pins/", ex -> searchPage(ex, false));
            StubServer.register(host, "/search/videos/", ex -> searchPage(ex, true));
        }
        StubServer.register("i.pinimg.com", "/", PinterestStub::mediaFile);
        StubServer.register("v1.pinimg.com", "/", PinterestStub::mediaFile);
    }

    // ---- handlers ----

    // AuthActivity.extractUsernameViaHttp: finds __PWS_DATA__ and walks it for the first object
    // with type "user" (or username + id) and takes its username.
    static void home(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/")) {
            StubServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        User u = userOf(ex);
        if (!StubServer.cookies(ex).containsKey("csrftoken")) {
            ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + csrfToken + "; Path=/; Secure");
        }
        Object pws = Json.obj("props", Json.obj("context", Json.obj(
                "isAuthenticated", u != null, "user", u == null ? Json.obj() : userJson(u))));
        StubServer.send(ex, 200, "text/html", page("Pinterest", "", pws));
    }

    // AuthActivityExtractUsernameApiResult: POST with csrftoken cookie + X-CSRFToken header,
    // reads client_context.user.username and .id (optLong).
    static void boards(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            StubServer.send(ex, 405, "text/plain", "POST only");
            return;
        }
        String cookie = StubServer.cookies(ex).get("csrftoken");
        if (cookie == null || cookie.isEmpty() || !cookie.equals(ex.getRequestHeaders().getFirst("X-CSRFToken"))) {
            StubServer.send(ex, 403, "application/json", Json.write(Json.obj("resource_response",
                    Json.obj("status", "failure", "code", 403, "message", "CSRF token missing or incorrect"))));
            return;
        }
        User u = userOf(ex);
        if (u == null) {
            StubServer.send(ex, 401, "application/json", Json.write(Json.obj(
                    "resource_response", Json.obj("status", "failure", "code", 3, "message", "Authorization failed"),
                    "client_context", Json.obj("user", Json.obj()))));
            return;
        }
        StubServer.send(ex, 200, "application/json", Json.write(Json.obj(
                "resource_response", Json.obj("status", "success", "code", 0, "message", "ok", "data", PinterestActionsStub.boardsJson(u)),
                "client_context", Json.obj("user", userJson(u)))));
    }

    // ImageParser.searchPinterestApi / VideoParser: data={"options":{"query","page_size","bookmarks"}}.
    // Reads resource_response.data[] (images.orig.url, videos.video_list) and
    // resource_response.bookmark as an array (optJSONArray(...).optString(0)).
    public static void searchResource(HttpExchange ex) throws IOException {
        Map<String, Object> options;
        try {
            Object data = Json.parse(StubServer.query(ex).getOrDefault("data", ""));
            options = asMap(asMap(data).get("options"));
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, "application/json", Json.write(Json.obj("resource_response",
                    Json.obj("status", "failure", "message", "bad data: " + e.getMessage()))));
            return;
        }
        int from = offset(options.get("bookmarks"));
        if (from < 0) {
            StubServer.send(ex, 400, "application/json", Json.write(Json.obj("resource_response",
                    Json.obj("status", "failure", "message", "bad bookmark"))));
            return;
        }
        Object size = options.get("page_size");
        int pageSize = size instanceof Number n ? n.intValue() : 25;
        List<Pin> found = search(String.valueOf(options.getOrDefault("query", "")), false);
        List<Object> data = new ArrayList<>();
        for (Pin p : slice(found, from, pageSize)) data.add(pinJson(p));
        String next = next(found, from, pageSize);
        User u = userOf(ex);
        options.put("bookmarks", List.of(next));
        StubServer.send(ex, 200, "application/json", Json.write(Json.obj(
                "resource_response", Json.obj("status", "success", "code", 0, "message", "ok",
                        "data", data, "bookmark", List.of(next)),
                "resource", Json.obj("name", "SearchResource", "options", options),
                "client_context", Json.obj("user", u == null ? Json.obj() : userJson(u)))));
    }

    // ImageParser.searchPinterestPaginated: regexes over the whole page for "orig":{"url":...},
    // any "url":"...pinimg.com..." and <img src=... alt=...>; the next bookmark is the first
    // "bookmark" string in __PWS_DATA__ that is not "-end-". VideoParser.extractVideosFromHtml:
    // "V_720P":{..."url":"https://v1.pinimg.com/videos/iht/expMp4/....mp4"..."thumbnail":"...jpg"}.
    static void searchPage(HttpExchange ex, boolean videos) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String query = q.getOrDefault("q", "");
        int from = offset(q.get("bookmark"));
        if (from < 0) {
            StubServer.send(ex, 400, "text/plain", "bad bookmark");
            return;
        }
        List<Pin> found = search(query, videos);
        List<Object> results = new ArrayList<>();
        StringBuilder imgs = new StringBuilder();
        for (Pin p : slice(found, from, 25)) {
            results.add(pinJson(p));
            imgs.append("<div data-test-id=\"pin\"><img src=\"").append(html(sized(p.imageUrl(), "736x")))
                .append("\" alt=\"").append(html(p.text())).append("\"></div>\n");
        }
        Object pws = Json.obj("props", Json.obj("initialReduxState", Json.obj("search", Json.obj(
                "query", query, "results", results, "bookmark", next(found, from, 25)))));
        StubServer.send(ex, 200, "text/html", page(query + " - Pinterest", imgs.toString(), pws));
    }

    static void mediaFile(HttpExchange ex) throws IOException {
        String host = StubServer.host(ex);
        String path = ex.getRequestURI().getPath();
        byte[] bytes = media.get(host + path);
        // Sized renditions (/736x/...) fall back to the original's bytes.
        if (bytes == null) bytes = media.get(host + path.replaceFirst("^/[^/]+/", "/originals/"));
        if (bytes == null) {
            StubServer.send(ex, 404, "text/plain", "no media at " + path);
            return;
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png", "gif", "webp" -> "image/" + ext;
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
        StubServer.send(ex, 200, type, bytes);
    }

    // ---- helpers ----

    static Map<String, Object> userJson(User u) {
        return Json.obj("type", "user", "id", String.valueOf(u.id()), "username", u.username(),
                "full_name", u.fullName());
    }

    static Map<String, Object> pinJson(Pin p) {
        // "url" must come first in each image object: ImageParser's regex is "orig":{"url":...
        Map<String, Object> pin = Json.obj("id", p.id(), "type", "pin", "title", p.text(),
                "description", p.text(), "grid_title", p.text(), "board", Json.obj("name", p.board()),
                "images", Json.obj("orig", Json.obj("url", p.imageUrl()),
                        "736x", Json.obj("url", sized(p.imageUrl(), "736x"))),
                "is_video", p.videoUrl() != null);
        if (p.videoUrl() != null) {
            pin.put("videos", Json.obj("video_list", Json.obj("V_720P", Json.obj(
                    "url", p.videoUrl(), "width", 720, "height", 1280, "thumbnail", p.imageUrl()))));
        }
        return pin;
    }

    static String page(String title, String body, Object pws) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>\n"
                + body + "<script id=\"__PWS_DATA__\" type=\"application/json\">" + Json.write(pws)
                + "</script>\n</body></html>\n";
    }

    /** Bookmark (null, "", a token, or the app's list forms: ["t"], "[t]", "[\"t\"]") -> offset; -1 if bad. */
    static int offset(Object bookmarks) {
        String b = bookmarks instanceof List<?> l ? (l.isEmpty() ? "" : String.valueOf(l.get(0))) : bookmarks == null ? "" : String.valueOf(bookmarks);
        b = b.trim();
        if (b.startsWith("[") && b.endsWith("]")) b = b.substring(1, b.length() - 1).trim();
        if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
        if (b.isEmpty()) return 0;
        if (b.equals("-end-")) return Integer.MAX_VALUE;
        try {
            String s = new String(Base64.getUrlDecoder().decode(b), StandardCharsets.UTF_8);
            return s.startsWith("o:") ? Integer.parseInt(s.substring(2)) : -1;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    static <T> List<T> slice(List<T> all, int from, int size) {
        int start = Math.min(from, all.size());
        return all.subList(start, start + Math.max(0, Math.min(size, all.size() - start)));
    }

    /** Bookmark of the page after slice(all, from, size), or "-end-". */
    static String next(List<?> all, int from, int size) {
        int end = Math.min(from, all.size()) + slice(all, from, size).size();
        return end < all.size() ? bookmark(end) : "-end-";
    }

    static String bookmark(int offset) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(("o:" + offset).getBytes(StandardCharsets.UTF_8));
    }

    static String sized(String url, String size) { return url.replace("/originals/", "/" + size + "/"); }

    static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        if (o instanceof Map<?, ?>) return (Map<String, Object>) o;
        throw new IllegalArgumentException("expected an object");
    }

    private static String token() {
        byte[] b = new byte[24];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
