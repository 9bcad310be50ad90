/*
 * Searches Pinterest for video pins by keyword and turns each into a ParsedVideo with a direct
 * video URL, a cover image and a size. parseByKeyword moves the work onto the IO dispatcher and
 * asks searchPinterestVideos for twice the wanted count. searchPinterestVideos needs cookies from
 * getPinterestCookies first. It tries the JSON search resource, reading each pin through
 * extractVideoFromPin, and fetches the HTML search page for extractVideosFromHtml only when that
 * yields nothing. Both paths fill one shared results list, which stops at the limit and skips
 * repeated video URLs.
 */
package com.ixsalor.automator

import android.content.Context
import android.webkit.CookieManager
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.SessionManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class VideoParser {

    /**
     * Both requests use this client through blocking execute() calls. searchPinterestVideos does
     * not switch dispatcher itself, so only parseByKeyword's withContext keeps them off the
     * caller's thread.
     */
    @JvmField
    val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    @JvmField
    val pinterestAgent = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"

    /**
     * width and height come from the chosen video_list variant, or default to 720 by 1280. HTML
     * matches always get 720 by 1280.
     */
    data class ParsedVideo(
        val videoUrl: String,
        val coverUrl: String,
        val width: Int,
        val height: Int
    )

    suspend fun parseByKeyword(context: Context, keyword: String, maxCount: Int): List<ParsedVideo> =
        withContext(Dispatchers.IO) {
            /**
             * For example, maxCount 10 searches with limit 20 and take keeps at most 10. A
             * maxCount of 0 still makes both requests and returns an empty list.
             */
            val videos = searchPinterestVideos(context, keyword, maxCount * 2)
            FileLogger.log("VideoParser", "Pinterest returned ${videos.size} videos for keyword=$keyword")
            videos.take(maxCount)
        }

    /**
     * Never throws for network or JSON errors; each path logs and swallows them. Without cookies
     * it returns an empty list before any request.
     */
    suspend fun searchPinterestVideos(
        context: Context,
        keyword: String,
        limit: Int
    ): List<ParsedVideo> {
        val results = mutableListOf<ParsedVideo>()
        val cookies = getPinterestCookies(context)

        if (cookies.isNullOrBlank()) {
            FileLogger.log("VideoParser", "No Pinterest cookies available", "W")
            return results
        }

        // Метод 1: Pinterest search API
        try {
            val options = JSONObject().apply {
                put("query", keyword)
                put("scope", "pins")
                // page_size is capped at 50 while limit is not, so a limit of 80 asks for only 50
                // pins from this path.
                put("page_size", limit.coerceAtMost(50))
                put("bookmarks", JSONArray())
            }
            val data = JSONObject().apply {
                put("options", options)
                put("context", JSONObject())
            }
            val dataStr = data.toString()
            // The current time in milliseconds goes into the _ parameter, so each request URL
            // differs.
            val ts = System.currentTimeMillis()
            val encodedData = java.net.URLEncoder.encode(dataStr, "UTF-8")
            // The keyword is encoded inside the path, then the whole path is encoded again as a
            // parameter. "cat videos" becomes %2Fsearch%2Fpins%2F%3Fq%3Dcat%2Bvideos.
            val encodedSource = java.net.URLEncoder.encode("/search/pins/?q=" +
                java.net.URLEncoder.encode(keyword, "UTF-8"), "UTF-8")

            val apiUrl = "https://www.pinterest.com/resource/SearchResource/get/" +
                "?source_url=$encodedSource&data=$encodedData&_=$ts"

            FileLogger.log("VideoParser", "Pinterest search API: $apiUrl")

            // Takes the csrftoken value from the cookie string: "a=1; csrftoken=xyz; b=2" gives
            // "xyz". When it is absent, the header is sent empty.
            val csrfToken = Regex("csrftoken=([^;]+)").find(cookies)?.groupValues?.get(1) ?: ""

            val request = Request.Builder()
                .url(apiUrl)
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Accept", "application/json, text/javascript, */*, q=0.01")
                .header("X-CSRFToken", csrfToken)
                .header("X-APP-VERSION", "888ba5b")
                .header("X-Pinterest-PWS-Handler", "www/search.js")
                .header("Referer", "/search/pins/?q=${java.net.URLEncoder.encode(keyword, "UTF-8")}")
                .header("Cookie", cookies)
                .header("User-Agent", pinterestAgent)
                .build()

            val response = client.newCall(request).execute()
            val body = response.body?.string()

            // An HTTP failure, a missing body or a body without the pins throws, so the catch
            // below falls through to the HTML page, as zero usable pins do.
            if (body == null || !response.isSuccessful) {
                FileLogger.log("VideoParser", "Pinterest search API HTTP ${response.code}", "W")
                throw java.io.IOException("HTTP ${response.code}")
            }
            val json = JSONObject(body)
            val resp = json.getJSONObject("resource_response")
            val pins = resp.getJSONArray("data")

            // Pins that are not objects or have no playable non-HLS URL are skipped. Duplicates
            // are found by a linear scan of the URLs already kept.
            for (i in 0 until pins.length()) {
                if (results.size >= limit) break
                val pin = pins.optJSONObject(i) ?: continue
                val video = extractVideoFromPin(pin) ?: continue
                if (results.none { it.videoUrl == video.videoUrl }) {
                    results.add(video)
                    FileLogger.log("VideoParser", "Found video: ${video.videoUrl.take(70)}")
                }
            }
            FileLogger.log("VideoParser", "Found ${results.size} videos in Pinterest API results")
            if (results.isNotEmpty()) return results
        } catch (e: Exception) {
            FileLogger.log("VideoParser", "Pinterest search error: ${e.message}", "E")
        }

        // Метод 2: HTML fallback — парсим страницу поиска
        try {
            val encoded = java.net.URLEncoder.encode(keyword, "UTF-8")
            // This fallback requests the videos search page, not the pins scope used above.
            val url = "https://www.pinterest.com/search/videos/?q=$encoded"
            FileLogger.log("VideoParser", "Pinterest search HTML fallback: $url")

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", pinterestAgent)
                .header("Cookie", cookies)
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("Accept-Language", "en-US,en;q=0.9")
                .build()

            val response = client.newCall(request).execute()
            val html = response.body?.string()
            if (html == null || !response.isSuccessful) {
                FileLogger.log("VideoParser", "Pinterest search HTTP ${response.code}", "W")
                // results still holds whatever the first path collected, which is empty unless
                // that path threw after adding pins.
                return results
            }
            // Appends into the same list, so the limit and the duplicate check span both paths.
            extractVideosFromHtml(html, results, limit)
            FileLogger.log("VideoParser", "Found ${results.size} videos in Pinterest HTML")
        } catch (e: Exception) {
            FileLogger.log("VideoParser", "Pinterest search error: ${e.message}", "E")
        }

        // Keeps the first entry for each video URL and returns a new list.
        return results.distinctBy { it.videoUrl }
    }

    fun extractVideosFromHtml(
        html: String,
        videos: MutableList<ParsedVideo>,
        max: Int
    ) {
        try {
            // Group 1 is an mp4 URL under the expMp4 path and group 2 a jpg thumbnail. Both must
            // sit inside the same V_720P object, url before thumbnail, because [^}]*? cannot cross
            // a closing brace.
            val regex = Regex("""\"V_720P\":\s*\{[^}]*?\"url\"\s*:\s*\"(https://v1\.pinimg\.com/videos/iht/expMp4/[^"]+\.mp4)\"[^}]*?\"thumbnail\"\s*:\s*\"(https://[^"]+\.jpg)\"""", RegexOption.DOT_MATCHES_ALL)
            val matches = regex.findAll(html)
            for (match in matches) {
                if (videos.size >= max) break
                val videoUrl = match.groupValues[1]
                val coverUrl = match.groupValues[2]
                if (videoUrl.isNotBlank() && videos.none { it.videoUrl == videoUrl }) {
                    videos.add(ParsedVideo(videoUrl, coverUrl, 720, 1280))
                    FileLogger.log("VideoParser", "HTML video: ${videoUrl.take(70)}")
                }
            }
        } catch (e: Exception) {
            FileLogger.log("VideoParser", "extractVideosFromHtml: ${e.message}", "E")
        }
    }

    /**
     * Looks for a URL in this order: top-level video_list if non-empty, then videos.video_list,
     * then videos.video_url, then video.video_url. Returns null when none gives a non-HLS URL.
     */
    fun extractVideoFromPin(pin: JSONObject): ParsedVideo? {
        val isVideo = pin.optBoolean("is_video", false)
        val videos = pin.optJSONObject("videos")

        val videoListJson = pin.optJSONObject("video_list")

        // A pin with is_video true but neither object still reaches the video.video_url lookup
        // below.
        if (!isVideo && videos == null && videoListJson == null) return null

        val videoList = if (videoListJson != null && videoListJson.length() > 0) videoListJson
                        else videos?.optJSONObject("video_list")

        var videoUrl: String? = null
        var width = 720
        var height = 1280

        if (videoList != null) {
            // Keeps only the keys whose value is an object, paired with that object.
            val orderedKeys = videoList.keys().asSequence().toList().mapNotNull { key ->
                videoList.optJSONObject(key)?.let { Pair(key, it) }
            }

            // For keys V_720P, V_EXP7 and V_HLSV3, the HLS key is dropped and 720 (score 4) beats
            // EXP (3). The sort is stable, so ties keep key order.
            val bestVariant = orderedKeys
                .filter { !it.first.contains("HLS") }
                .sortedByDescending {
                    when {
                        it.first.contains("1080") -> 5
                        it.first.contains("720") -> 4
                        it.first.contains("EXP") -> 3
                        else -> 1
                    }
                }
                .firstOrNull()

            // width and height come from this variant even when its url is blank and a later
            // fallback supplies the URL.
            if (bestVariant != null) {
                videoUrl = bestVariant.second.optString("url", "").takeIf { it.isNotBlank() }
                width = bestVariant.second.optInt("width", 720)
                height = bestVariant.second.optInt("height", 1280)
            }
        }

        if (videoUrl.isNullOrBlank() && videos != null) {
            videoUrl = videos.optString("video_url", "").takeIf { it.isNotBlank() }
        }

        if (videoUrl.isNullOrBlank()) {
            val video = pin.optJSONObject("video")
            if (video != null) {
                videoUrl = video.optString("video_url", "").takeIf { it.isNotBlank() }
            }
        }

        if (videoUrl.isNullOrBlank()) return null

        // Skip HLS streams (.m3u8)
        if (videoUrl.endsWith(".m3u8") || videoUrl.contains("/hls/")) return null

        val images = pin.optJSONObject("images")
        // The elvis chain moves on only when a value is null, not empty. If images.orig exists
        // without a url, the cover is "" and the videos and video sources are never read.
        val coverUrl = images?.optJSONObject("orig")?.optString("url", "")
            ?: videos?.optString("cover_image_url", "")
            ?: pin.optJSONObject("video")?.optString("cover_image_url", "") ?: ""

        return ParsedVideo(videoUrl, coverUrl, width, height)
    }

    fun getPinterestCookies(context: Context): String? {
        // A failing SessionManager counts as having no session cookies.
        val sessionCookies = try { SessionManager(context).getCookies() } catch (_: Exception) { null }
        // Session cookies win only when they carry _pinterest_sess.
        if (!sessionCookies.isNullOrBlank() && sessionCookies.contains("_pinterest_sess")) {
            FileLogger.log("VideoParser", "Using cookies from SessionManager")
            return sessionCookies
        }

        val cookieManager = CookieManager.getInstance()
        val wwwCookies = cookieManager.getCookie("https://www.pinterest.com") ?: ""
        val ruCookies = cookieManager.getCookie("https://ru.pinterest.com") ?: ""
        // ru cookies are taken when they hold the session cookie, or when www lacks it and ru is
        // non-blank. If only www has the session cookie, www is used.
        val cookies = if (ruCookies.contains("_pinterest_sess") || (!wwwCookies.contains("_pinterest_sess") && ruCookies.isNotBlank())) {
            ruCookies
        } else {
            wwwCookies
        }
        if (cookies.isNotBlank()) {
            FileLogger.log("VideoParser", "Using cookies from WebView")
            return cookies
        }

        // As a last resort, returns session cookies without the marker. The result is null only
        // when all three sources are blank.
        return sessionCookies.takeIf { !it.isNullOrBlank() }
    }
}
