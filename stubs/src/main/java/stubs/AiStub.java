// Stand-in for the AI services the app calls, for tests and local tries only:
// Gemini (generativelanguage.googleapis.com) and Groq's OpenAI-compatible API (api.groq.com).
// It knows only the keys a test adds, each with a quota of answered requests: an unknown or
// missing key gets 401, a key whose quota is used up gets 429.
//   Gemini  GET  /v1beta/models                         models list (x-goog-api-key or ?key=)
//           POST /v1beta/models/<model>:generateContent text + inline_data image; with
//                generationConfig.responseModalities holding IMAGE it returns an image (inlineData)
//   Groq    GET  /openai/v1/models                      models list (Authorization: Bearer)
//           POST /openai/v1/chat/completions            text + image_url data URI
// No vision here: an image "fits the theme" when its bytes, read as UTF-8 text, hold a word (3+
// letters) of the theme, taken from the first "quoted" part of the request's text (or all of it),
// case-insensitive. A generated image is the input's bytes followed by "variant N: <text>", N
// counting every image generated.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AiStub {
    public static final String GEMINI = "generativelanguage.googleapis.com";
    public static final String GROQ = "api.groq.com";

    static final Map<String, Map<String, AtomicInteger>> quotas = new ConcurrentHashMap<>(); // host -> key -> left
    static final Map<String, AtomicInteger> answered = new ConcurrentHashMap<>();            // host -> 200s
    static final AtomicInteger generated = new AtomicInteger();

    private AiStub() { }

    // ---- seeding API ----

    /** Adds a Gemini key that gets quota answers, then 429. */
    public static void addGeminiKey(String key, int quota) { addKey(GEMINI, key, quota); }

    /** Adds a Groq key that gets quota answers, then 429. */
    public static void addGroqKey(String key, int quota) { addKey(GROQ, key, quota); }

    /** How many requests host answered with 200. */
    public static int answered(String host) { return answered.getOrDefault(host, new AtomicInteger()).get(); }

    public static void reset() {
        quotas.clear();
        answered.clear();
        generated.set(0);
    }

    private static void addKey(String host, String key, int quota) {
        quotas.computeIfAbsent(host, h -> new ConcurrentHashMap<>()).put(key, new AtomicInteger(quota));
    }

    static void install() {
        StubServer.register(GEMINI, "/v1beta/models", AiStub::gemini);
        StubServer.register(GROQ, "/openai/v1/", AiStub::groq);
    }

    // ---- handlers ----

    static void gemini(HttpExchange ex) throws IOException {
        String key = ex.getRequestHeaders().getFirst("x-goog-api-key");
        if (key == null) key = StubServer.query(ex).get("key");
        // Real Gemini rejects an invalid key with HTTP 400 and status INVALID_ARGUMENT, not this
        // 401 UNAUTHENTICATED.
        if (!admitted(ex, GEMINI, key, "API key not valid. Please pass a valid API key.", "UNAUTHENTICATED",
                "Resource has been exhausted (e.g. check quota).", "RESOURCE_EXHAUSTED")) return;
        String path = ex.getRequestURI().getPath();
        if (path.equals("/v1beta/models") && ex.getRequestMethod().equals("GET")) {
            // The real models list holds many more models than these two fixed entries.
            ok(ex, GEMINI, Json.obj("models", List.of(
                    Json.obj("name", "models/gemini-2.5-flash", "supportedGenerationMethods", List.of("generateContent")),
                    Json.obj("name", "models/gemini-2.5-flash-image",
                            "supportedGenerationMethods", List.of("generateContent")))));
            return;
        }
        if (!path.endsWith(":generateContent") || !ex.getRequestMethod().equals("POST")) {
            StubServer.send(ex, 404, "application/json", Json.write(googleError(404, "Not found", "NOT_FOUND")));
            return;
        }
        Map<?, ?> req = (Map<?, ?>) Json.parse(StubServer.body(ex));
        StringBuilder text = new StringBuilder();
        byte[] image = null;
        String mime = "image/jpeg";
        for (Object c : (List<?>) req.get("contents")) {
            for (Object p : (List<?>) ((Map<?, ?>) c).get("parts")) {
                Map<?, ?> part = (Map<?, ?>) p;
                if (part.get("text") != null) text.append(part.get("text"));
                Object inline = part.get("inline_data") != null ? part.get("inline_data") : part.get("inlineData");
                if (inline instanceof Map<?, ?> d) {
                    image = Base64.getDecoder().decode((String) d.get("data"));
                    Object m = d.get("mime_type") != null ? d.get("mime_type") : d.get("mimeType");
                    if (m != null) mime = (String) m;
                }
            }
        }
        Map<?, ?> config = (Map<?, ?>) req.get("generationConfig");
        boolean wantsImage = config != null && String.valueOf(config.get("responseModalities")).contains("IMAGE");
        List<Object> parts;
        if (wantsImage) {
            byte[] out = variant(image == null ? new byte[0] : image, text.toString());
            parts = List.of(Json.obj("text", "Here is the variant."),
                    Json.obj("inlineData", Json.obj("mimeType", mime, "data", Base64.getEncoder().encodeToString(out))));
        } else {
            parts = List.of(Json.obj("text", fits(image, text.toString()) ? "YES" : "NO"));
        }
        // Real Gemini replies also carry usageMetadata with token counts; this one has none.
        ok(ex, GEMINI, Json.obj("candidates", List.of(Json.obj(
                "content", Json.obj("role", "model", "parts", parts), "finishReason", "STOP", "index", 0))));
    }

    static void groq(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (!admitted(ex, GROQ, key, "Invalid API Key", "invalid_api_key",
                "Rate limit reached. Please try again later.", "rate_limit_exceeded")) return;
        String path = ex.getRequestURI().getPath();
        if (path.equals("/openai/v1/models") && ex.getRequestMethod().equals("GET")) {
            ok(ex, GROQ, Json.obj("object", "list", "data", List.of(
                    Json.obj("id", "meta-llama/llama-4-scout-17b-16e-instruct", "object", "model", "owned_by", "Meta"))));
            return;
        }
        if (!path.equals("/openai/v1/chat/completions") || !ex.getRequestMethod().equals("POST")) {
            StubServer.send(ex, 404, "application/json", Json.write(openAiError("Unknown request URL", "unknown_url")));
            return;
        }
        Map<?, ?> req = (Map<?, ?>) Json.parse(StubServer.body(ex));
        StringBuilder text = new StringBuilder();
        byte[] image = null;
        for (Object m : (List<?>) req.get("messages")) {
            Object content = ((Map<?, ?>) m).get("content");
            if (content instanceof String s) { text.append(s); continue; }
            for (Object p : (List<?>) content) {
                Map<?, ?> part = (Map<?, ?>) p;
                if ("text".equals(part.get("type"))) text.append(part.get("text"));
                if ("image_url".equals(part.get("type"))) {
                    String url = (String) ((Map<?, ?>) part.get("image_url")).get("url");
                    image = Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1));
                }
            }
        }
        // Unlike Groq's replies, this one has no created time or usage token counts, and its
        // content is only YES or NO, whatever the prompt asks.
        ok(ex, GROQ, Json.obj("id", "chatcmpl-stub", "object", "chat.completion", "model", req.get("model"),
                "choices", List.of(Json.obj("index", 0,
                        "message", Json.obj("role", "assistant", "content", fits(image, text.toString()) ? "YES" : "NO"),
                        "finish_reason", "stop"))));
    }

    // ---- rules ----

    /** Checks the key and takes one unit of its quota; answers 401 or 429 itself and returns false. */
    private static boolean admitted(HttpExchange ex, String host, String key, String badKey, String badKeyCode,
                                    String quota, String quotaCode) throws IOException {
        AtomicInteger left = key == null ? null : quotas.getOrDefault(host, Map.of()).get(key);
        if (left == null) {
            error(ex, host, 401, badKey, badKeyCode);
            return false;
        }
        // A spent key stays at zero until reset(), whereas the real services' rate limits lift
        // once their time window passes.
        if (left.getAndUpdate(n -> Math.max(0, n - 1)) <= 0) {
            error(ex, host, 429, quota, quotaCode);
            return false;
        }
        return true;
    }

    static boolean fits(byte[] image, String text) {
        if (image == null) return false;
        int open = text.indexOf('"');
        int close = open < 0 ? -1 : text.indexOf('"', open + 1);
        String theme = close > open ? text.substring(open + 1, close) : text;
        String described = new String(image, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
        for (String word : theme.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (word.length() >= 3 && described.contains(word)) return true;
        }
        return false;
    }

    static byte[] variant(byte[] image, String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(image);
        out.write(("\nvariant " + generated.incrementAndGet() + ": " + text).getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private static void ok(HttpExchange ex, String host, Object body) throws IOException {
        answered.computeIfAbsent(host, h -> new AtomicInteger()).incrementAndGet();
        StubServer.send(ex, 200, "application/json", Json.write(body));
    }

    private static void error(HttpExchange ex, String host, int code, String message, String status) throws IOException {
        Object body = host.equals(GEMINI) ? googleError(code, message, status) : openAiError(message, status);
        StubServer.send(ex, code, "application/json", Json.write(body));
    }

    private static Object googleError(int code, String message, String status) {
        return Json.obj("error", Json.obj("code", code, "message", message, "status", status));
    }

    private static Object openAiError(String message, String code) {
        return Json.obj("error", Json.obj("message", message, "type", "invalid_request_error", "code", code));
    }
}
