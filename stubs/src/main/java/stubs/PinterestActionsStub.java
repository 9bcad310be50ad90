// Stand-in for the Pinterest endpoints the automation calls (PinterestAutomator), for tests and
// local tries only. Registered on www./ru.pinterest.com next to PinterestStub and working on its
// users, sessions and pins; what each request does is kept here for a test to read.
//   GET  /resource/BaseSearchResource/get/                pins matching options.query, liked_by_me
//   POST /resource/PinLikeResource/create/                 options.pin_id
//   GET  /resource/UserFollowersResource/get/  and
//        /resource/UserFollowingResource/get/              options.username, page_size, bookmarks
//   POST /resource/UserFollowResource/create/ and /delete/  options.user_id
//   POST /upload-image/                                    multipart part "img" -> image_url, image_signature
//   POST /resource/VideoUploadURLResource/create/          -> upload_id, upload_url, upload_parameters
//   POST /video-upload/<id>                                multipart part "file" (the upload_url)
//   GET  /resource/VideoUploadStatusResource/get/          options.upload_ids -> data.<id>.status
//   POST /resource/PinResource/create/                     board_id, title, description, link,
//                                                          image_url or media_upload_id
// The session user's boards are answered by PinterestStub's BoardsResource from boardsJson.
// Every request needs a known _pinterest_sess; POSTs also need X-CSRFToken equal to csrftoken.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps boards, follow sets, likes, uploaded media and created pins in static collections, which
 * the handlers and the seeding methods share under the class lock. Every handler except
 * uploadVideo first calls session, which itself answers 401 or 403 and returns null. Replies go
 * mostly through ok or fail. Uploads link the calls: uploadImage and uploadVideo store bytes under
 * the image URL or upload id, videoStatus reports succeeded once that key exists, and createPin
 * needs those bytes plus a board of the session user. All ids come from one counter, which reset
 * does not restart.
 */
public final class PinterestActionsStub {
    public record Board(String id, String name) { }

    /** A pin made through PinResource/create; media holds the uploaded image or video bytes. */
    public record CreatedPin(String id, String username, String boardId, String boardName, String title,
                             String description, String link, String imageUrl, byte[] media) { }

    private static final Map<String, List<Board>> boards = new LinkedHashMap<>();      // username -> boards
    private static final Map<String, Set<String>> following = new LinkedHashMap<>();   // follower -> followed usernames
    private static final Map<String, Set<String>> liked = new LinkedHashMap<>();       // username -> pin ids
    private static final Map<String, byte[]> uploads = new LinkedHashMap<>();          // image_url or upload id -> bytes
    private static final List<CreatedPin> created = new ArrayList<>();
    private static int nextId = 1;

    private PinterestActionsStub() { }

    // ---- seeding and reading API ----

    public static synchronized void addBoard(String username, String id, String name) {
        boards.computeIfAbsent(username, u -> new ArrayList<>()).add(new Board(id, name));
    }

    /** follower follows followed. */
    public static synchronized void follow(String follower, String followed) {
        following.computeIfAbsent(follower, u -> new LinkedHashSet<>()).add(followed);
    }

    public static synchronized boolean follows(String follower, String followed) {
        return following.getOrDefault(follower, Set.of()).contains(followed);
    }

    public static synchronized List<String> following(String follower) {
        return List.copyOf(following.getOrDefault(follower, Set.of()));
    }

    public static synchronized void like(String username, String pinId) {
        liked.computeIfAbsent(username, u -> new LinkedHashSet<>()).add(pinId);
    }

    public static synchronized List<String> likedPins(String username) {
        return List.copyOf(liked.getOrDefault(username, Set.of()));
    }

    public static synchronized List<CreatedPin> createdPins() { return List.copyOf(created); }

    public static synchronized void reset() {
        boards.clear();
        following.clear();
        liked.clear();
        uploads.clear();
        created.clear();
    }

    static synchronized List<Object> boardsJson(PinterestStub.User u) {
        List<Object> out = new ArrayList<>();
        for (Board b : boards.getOrDefault(u.username(), List.of())) out.add(Json.obj("id", b.id(), "name", b.name(), "type", "board"));
        return out;
    }

    static void install() {
        for (String host : List.of("www.pinterest.com", "ru.pinterest.com")) {
            StubServer.register(host, "/resource/BaseSearchResource/get/", PinterestActionsStub::search);
            StubServer.register(host, "/resource/PinLikeResource/create/", PinterestActionsStub::likePin);
            StubServer.register(host, "/resource/UserFollowersResource/get/", ex -> users(ex, true));
            StubServer.register(host, "/resource/UserFollowingResource/get/", ex -> users(ex, false));
            StubServer.register(host, "/resource/UserFollowResource/", PinterestActionsStub::followUser);
            StubServer.register(host, "/upload-image/", PinterestActionsStub::uploadImage);
            StubServer.register(host, "/resource/VideoUploadURLResource/create/", PinterestActionsStub::registerVideo);
            StubServer.register(host, "/video-upload/", PinterestActionsStub::uploadVideo);
            StubServer.register(host, "/resource/VideoUploadStatusResource/get/", PinterestActionsStub::videoStatus);
            StubServer.register(host, "/resource/PinResource/create/", PinterestActionsStub::createPin);
        }
    }

    // ---- handlers ----

    static void search(HttpExchange ex) throws IOException {
        PinterestStub.User u = session(ex);
        if (u == null) return;
        Map<String, Object> o = options(ex);
        int from = PinterestStub.offset(o.get("bookmarks"));
        int size = o.get("page_size") instanceof Number n ? n.intValue() : 25;
        List<PinterestStub.Pin> found = PinterestStub.search(String.valueOf(o.getOrDefault("query", "")), false);
        List<Object> results = new ArrayList<>();
        Set<String> mine = Set.copyOf(likedPins(u.username()));
        for (PinterestStub.Pin p : PinterestStub.slice(found, Math.max(from, 0), size)) {
            Map<String, Object> pin = PinterestStub.pinJson(p);
            pin.put("liked_by_me", mine.contains(p.id()));
            results.add(pin);
        }
        ok(ex, Json.obj("results", results), PinterestStub.next(found, Math.max(from, 0), size));
    }

    static void likePin(HttpExchange ex) throws IOException {
        PinterestStub.User u = session(ex);
        if (u == null) return;
        String id = String.valueOf(options(ex).get("pin_id"));
        if (PinterestStub.pins.stream().noneMatch(p -> p.id().equals(id))) {
            fail(ex, 404, "pin not found");
            return;
        }
        like(u.username(), id);
        ok(ex, Json.obj("id", id), null);
    }

    static void users(HttpExchange ex, boolean followersOf) throws IOException {
        PinterestStub.User me = session(ex);
        if (me == null) return;
        Map<String, Object> o = options(ex);
        String name = String.valueOf(o.get("username"));
        List<String> names = new ArrayList<>();
        synchronized (PinterestActionsStub.class) {
            if (followersOf) following.forEach((who, set) -> { if (set.contains(name)) names.add(who); });
            else names.addAll(following.getOrDefault(name, Set.of()));
        }
        int from = Math.max(PinterestStub.offset(o.get("bookmarks")), 0);
        int size = o.get("page_size") instanceof Number n ? n.intValue() : 50;
        List<Object> data = new ArrayList<>();
        for (String n : PinterestStub.slice(names, from, size)) {
            PinterestStub.User x = PinterestStub.users.get(n);
            data.add(Json.obj("type", "user", "id", x == null ? "0" : String.valueOf(x.id()), "username", n,
                    "full_name", x == null ? n : x.fullName(), "explicitly_followed_by_me", follows(me.username(), n)));
        }
        ok(ex, data, PinterestStub.next(names, from, size));
    }

    static void followUser(HttpExchange ex) throws IOException {
        PinterestStub.User me = session(ex);
        if (me == null) return;
        String path = ex.getRequestURI().getPath();
        String id = String.valueOf(options(ex).get("user_id"));
        PinterestStub.User target = PinterestStub.users.values().stream()
                .filter(x -> String.valueOf(x.id()).equals(id)).findFirst().orElse(null);
        if (target == null) {
            fail(ex, 404, "user not found");
            return;
        }
        synchronized (PinterestActionsStub.class) {
            if (path.endsWith("/create/")) follow(me.username(), target.username());
            else if (path.endsWith("/delete/")) following.getOrDefault(me.username(), new LinkedHashSet<>()).remove(target.username());
            else { fail(ex, 404, "no such action"); return; }
        }
        ok(ex, Json.obj("id", id, "username", target.username()), null);
    }

    static void uploadImage(HttpExchange ex) throws IOException {
        if (session(ex) == null) return;
        byte[] img = part(ex, "img");
        if (img == null) {
            StubServer.send(ex, 400, "application/json", Json.write(Json.obj("success", false, "message", "no img part")));
            return;
        }
        String sig = newId("sig");
        String url = "https://i.pinimg.com/originals/" + sig + ".jpg";
        synchronized (PinterestActionsStub.class) { uploads.put(url, img); }
        PinterestStub.media.put("i.pinimg.com/originals/" + sig + ".jpg", img);
        StubServer.send(ex, 200, "application/json", Json.write(Json.obj("success", true, "image_url", url, "image_signature", sig)));
    }

    static void registerVideo(HttpExchange ex) throws IOException {
        if (session(ex) == null) return;
        String id = newId("vu");
        ok(ex, Json.obj("upload_id", id, "upload_url", "https://" + StubServer.host(ex) + "/video-upload/" + id,
                "upload_parameters", Json.obj("key", "videos/" + id + ".mp4")), null);
    }

    static void uploadVideo(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/video-upload/".length());
        byte[] file = part(ex, "file");
        if (file == null) {
            StubServer.send(ex, 400, "text/plain", "no file part");
            return;
        }
        synchronized (PinterestActionsStub.class) { uploads.put(id, file); }
        StubServer.send(ex, 204, "text/plain", "");
    }

    static void videoStatus(HttpExchange ex) throws IOException {
        if (session(ex) == null) return;
        Map<String, Object> data = new LinkedHashMap<>();
        if (options(ex).get("upload_ids") instanceof List<?> ids) {
            for (Object id : ids) {
                boolean done;
                synchronized (PinterestActionsStub.class) { done = uploads.containsKey(String.valueOf(id)); }
                data.put(String.valueOf(id), Json.obj("status", done ? "succeeded" : "registered"));
            }
        }
        ok(ex, data, null);
    }

    static void createPin(HttpExchange ex) throws IOException {
        PinterestStub.User u = session(ex);
        if (u == null) return;
        Map<String, Object> o = options(ex);
        String boardId = String.valueOf(o.get("board_id"));
        synchronized (PinterestActionsStub.class) {
            Board board = boards.getOrDefault(u.username(), List.of()).stream()
                    .filter(b -> b.id().equals(boardId)).findFirst().orElse(null);
            String key = o.get("media_upload_id") != null ? String.valueOf(o.get("media_upload_id")) : String.valueOf(o.get("image_url"));
            byte[] media = uploads.get(key);
            if (board == null || media == null) {
                fail(ex, 400, board == null ? "board not found" : "media not uploaded");
                return;
            }
            CreatedPin pin = new CreatedPin(newId("pin"), u.username(), board.id(), board.name(), str(o.get("title")),
                    str(o.get("description")), str(o.get("link")), str(o.get("image_url")), media);
            created.add(pin);
            ok(ex, Json.obj("id", pin.id(), "board", Json.obj("id", board.id(), "name", board.name())), null);
        }
    }

    // ---- helpers ----

    /** The session's user; null after answering 401 (no session) or 403 (POST without a matching CSRF token). */
    static PinterestStub.User session(HttpExchange ex) throws IOException {
        PinterestStub.User u = PinterestStub.userOf(ex);
        if (u == null) {
            fail(ex, 401, "Authorization failed");
            return null;
        }
        String csrf = StubServer.cookies(ex).get("csrftoken");
        if (ex.getRequestMethod().equals("POST") && (csrf == null || !csrf.equals(ex.getRequestHeaders().getFirst("X-CSRFToken")))) {
            fail(ex, 403, "CSRF token missing or incorrect");
            return null;
        }
        return u;
    }

    /** data.options of a GET query or a POST form. */
    static Map<String, Object> options(HttpExchange ex) throws IOException {
        Map<String, String> p = ex.getRequestMethod().equals("POST") ? StubServer.params(StubServer.body(ex)) : StubServer.query(ex);
        Object options = PinterestStub.asMap(Json.parse(p.getOrDefault("data", "{}"))).get("options");
        return options == null ? new LinkedHashMap<>() : PinterestStub.asMap(options);
    }

    /** The bytes of the multipart/form-data part with this name, or null. */
    static byte[] part(HttpExchange ex, String name) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String section : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = section.indexOf("\r\n\r\n");
            if (head < 0 || !section.substring(0, head).contains("name=\"" + name + "\"")) continue;
            String content = section.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    static void ok(HttpExchange ex, Object data, String bookmark) throws IOException {
        Map<String, Object> rr = Json.obj("status", "success", "code", 0, "message", "ok", "data", data);
        if (bookmark != null) rr.put("bookmark", bookmark);
        StubServer.send(ex, 200, "application/json", Json.write(Json.obj("resource_response", rr)));
    }

    static void fail(HttpExchange ex, int code, String message) throws IOException {
        StubServer.send(ex, code, "application/json", Json.write(Json.obj("resource_response",
                Json.obj("status", "failure", "code", code, "message", message))));
    }

    private static synchronized String newId(String prefix) { return prefix + (nextId++); }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o); }
}
