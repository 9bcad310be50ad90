/*
 * Collects images for a keyword collection. parseImages pages through search results, filters and
 * normalizes the image URLs, and for each one either registers a matching JPEG already in the
 * collection folder or downloads a new one, recording it through the DAO until maxCount is
 * reached. Each page comes from searchPinterestApi first, and from the HTML page reader
 * searchPinterestPaginated only when the API gives no URLs. Both return a SearchResult whose
 * bookmark drives the next page, and a null bookmark ends the loop. Requests block on the shared
 * OkHttpClient, so parseImages runs on the IO dispatcher.
 */
package com.ixsalor.automator

import android.content.Context
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.ImageCollection
import com.ixsalor.data.ImageCollectionDao
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.util.concurrent.TimeUnit

class ImageParser(val context: Context, val dao: ImageCollectionDao) {

    /**
     * Used only for URLs that have no matching file in the collection folder.
     */
    val downloader = ImageDownloader(context)
    /**
     * Shared by both search methods; the 60 second read timeout covers large HTML pages, and
     * redirects are followed so a redirected search still returns a body.
     */
    val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    /**
     * downloaded is the running count for the whole collection, while total is the number of new
     * URLs on the current page, except in the final report where both equal the count; error is
     * set only when parseImages fails with an exception.
     */
    data class ParseProgress(
        val downloaded: Int,
        val total: Int,
        val done: Boolean = false,
        val error: String? = null,
        val exhausted: Boolean = false
    )

    /**
     * Returns the collection's image count after the run, or 0 if any exception escapes, in which
     * case a single done report carries the exception message.
     */
    suspend fun parseImages(
        collection: ImageCollection,
        onProgress: (ParseProgress) -> Unit,
        strictRelevance: Boolean
    ): Int = withContext(Dispatchers.IO) {
        var count = 0
        try {
            // Keys the existing JPEGs by the text after the last underscore in the file name, so a
            // URL whose hex hashCode matches that suffix can reuse the file without downloading it
            // again.
            val destDir = File(context.filesDir, "collections/${collection.name}")
            val filesOnDisk = if (destDir.exists()) {
                destDir.listFiles()?.filter { it.extension == "jpg" }
                    ?.associateBy { it.nameWithoutExtension.substringAfterLast("_") } ?: emptyMap()
            } else emptyMap()
            if (filesOnDisk.isNotEmpty()) FileLogger.log("ImageParser", "existing files on disk: ${filesOnDisk.size}")
            // Both sets grow during the run, so a URL or file name added on one page is skipped on
            // later pages.
            val existingUrls = dao.getImagesByCollection(collection.id).map { it.sourceUrl }.toMutableSet()
            val existingFileNames = dao.getImagesByCollection(collection.id).map { it.fileName }.toMutableSet()
            // Starts from the stored count, so a collection that is already full skips the loop
            // and only sends the final report.
            count = dao.getImageCount(collection.id)
            
            var bookmark: String? = null
            var exhausted = false
            var page = 0
            var totalSeen = 0
            
            // Splits the keyword on whitespace and keeps words longer than two characters; for
            // example "a cat in hat" gives ["cat", "hat"], and a pin passes if its alt text
            // contains either word.
            val relevanceKeywords = if (strictRelevance && collection.keyword.isNotBlank()) {
                collection.keyword.lowercase().split("\\s+".toRegex()).filter { it.length > 2 }
            } else emptyList()
            
            FileLogger.log("ImageParser", "Starting parse: keyword='${collection.keyword}', max=${collection.maxCount}, existing=$count, filesOnDisk=${filesOnDisk.size}, strict=$strictRelevance, tokens=$relevanceKeywords")
            
            // The loop stops when the collection is full, when a source reports exhaustion, or
            // when no bookmark comes back.
            while (count < collection.maxCount && !exhausted) {
                page++
                FileLogger.log("ImageParser", "page=$page: requesting, bookmark=${bookmark?.take(20)}, downloaded=$count")
                // Asks for twice maxCount URLs per page, leaving room for ones dropped by the
                // relevance filter or already stored.
                var searchResult = searchPinterestApi(collection.keyword, collection.maxCount * 2, bookmark)
                if (searchResult.urls.isEmpty()) {
                    // The HTML fallback runs only when the API page has no URLs at all, and it
                    // gets the same bookmark.
                    searchResult = searchPinterestPaginated(collection.keyword, collection.maxCount * 2, bookmark)
                }
                val filteredUrls = if (relevanceKeywords.isNotEmpty()) {
                    // With no alt texts, each URL is paired with an empty string, so every URL
                    // fails the relevance filter.
                    searchResult.urls.zip(searchResult.alts ?: searchResult.urls.map { "" }).filter { (url, alt) ->
                        val altLower = alt.lowercase()
                        relevanceKeywords.any { kw -> altLower.contains(kw) }
                    }.map { it.first }
                } else searchResult.urls
                // Normalizing before the membership check means size variants of one image, such
                // as "/236x/" and "/736x/", count as a single stored URL.
                val newUrls = filteredUrls.map { normalizeImageUrl(it) }.filter { it !in existingUrls }.distinct()
                totalSeen += newUrls.size
                FileLogger.log("ImageParser", "page=$page: got ${searchResult.urls.size} URLs, ${filteredUrls.size} after filter, ${newUrls.size} new, exhausted=${searchResult.exhausted}")
                val progressStep = 5
                var imgCounter = 0
                newUrls.forEachIndexed { index, imageUrl ->
                    if (count >= collection.maxCount) return@forEachIndexed
                    imgCounter++
                    val hash = imageUrl.hashCode().toString(16)
                    // The lookup key is the URL's hashCode in hex, matched against the file-name
                    // suffix built when filesOnDisk was loaded.
                    val existing = filesOnDisk[hash]
                    if (existing != null && existing.exists()) {
                        // The file is on disk but not recorded, so a row is inserted with its
                        // current size and it counts toward maxCount without network use.
                        if (existing.name !in existingFileNames) {
                            dao.insertImage(CollectedImage(collectionId = collection.id, sourceUrl = imageUrl, fileName = existing.name, fileSize = existing.length()))
                            existingFileNames.add(existing.name)
                            count++
                            FileLogger.log("ImageParser", "skipped download (exists on disk): $hash -> ${existing.name}")
                        } else {
                            FileLogger.log("ImageParser", "skipped duplicate fileName (disk): ${existing.name}")
                        }
                        // The URL is marked as seen even when nothing was inserted, so a later
                        // page does not reach this file again.
                        existingUrls.add(normalizeImageUrl(imageUrl))
                    } else {
                        // A null or empty result leaves the URL out of existingUrls, so the same
                        // URL can be tried again if a later page returns it.
                        val file = downloader.downloadImage(imageUrl, destDir)
                        if (file != null && file.length() > 0) {
                            val jpgFile = File(destDir, file.nameWithoutExtension + ".jpg")
                            // Gives the stored name a .jpg extension, which is what the next run
                            // filters the folder on.
                            file.renameTo(jpgFile)
                            if (jpgFile.name !in existingFileNames) {
                                dao.insertImage(CollectedImage(collectionId = collection.id, sourceUrl = imageUrl, fileName = jpgFile.name, fileSize = jpgFile.length()))
                                existingFileNames.add(jpgFile.name)
                                count++
                                FileLogger.log("ImageParser", "downloaded: ${jpgFile.name}")
                            } else {
                                FileLogger.log("ImageParser", "skipped duplicate fileName (download): ${jpgFile.name}")
                                // A file name that is already recorded means this download
                                // duplicates a stored image, so the copy is removed and not
                                // counted.
                                jpgFile.delete()
                            }
                            existingUrls.add(normalizeImageUrl(imageUrl))
                        }
                    }
                    // Reports after every fifth processed URL and after the last index; for
                    // example 12 new URLs report at the 5th, 10th and 12th.
                    if (imgCounter % progressStep == 0 || index == newUrls.size - 1) {
                        onProgress(ParseProgress(count, newUrls.size, false, null, false))
                    }
                }
                bookmark = searchResult.nextBookmark
                exhausted = searchResult.exhausted
                // A missing bookmark ends paging even if the source did not flag exhaustion.
                if (bookmark == null) exhausted = true
            }
            // The final report sets total equal to downloaded and passes on whether the search ran
            // out of results.
            onProgress(ParseProgress(count, count, true, null, exhausted))
        } catch (e: Exception) {
            onProgress(ParseProgress(0, 0, true, e.message, false))
            count = 0
        }
        count
    }

    /**
     * alts lines up by index with urls, and parseImages zips the two lists when filtering for
     * relevance.
     */
    data class SearchResult(val urls: List<String>, val nextBookmark: String?, val exhausted: Boolean, val alts: List<String>?)

    /**
     * Every exit returns a SearchResult; any parse or network failure gives whatever URLs were
     * gathered, no bookmark, and exhausted set to true.
     */
    fun searchPinterestApi(keyword: String, maxResults: Int, apiBookmark: String?): SearchResult {
        val imageUrls = mutableListOf<String>()
        val altTexts = mutableListOf<String>()
        val session = SessionManager(context)
        /**
         * An empty cookie string still sends the request, with an empty CSRF header as well.
         */
        val cookies = session.getCookies() ?: ""
        
        try {
            val optionsJson = JSONObject().apply {
                put("options", JSONObject().apply {
                    put("query", keyword)
                    put("scope", "pins")
                    put("page_size", 50)
                    // The bookmark from the previous page asks the endpoint for the next page of
                    // 50 pins.
                    put("bookmarks", if (apiBookmark != null) listOf(apiBookmark) else emptyList<String>())
                })
                put("context", JSONObject())
            }
            val sourceUrl = "/search/pins/?q=${java.net.URLEncoder.encode(keyword, "UTF-8")}"
            val endpoint = "https://www.pinterest.com/resource/SearchResource/get/"
            val url = "$endpoint?source_url=${java.net.URLEncoder.encode(sourceUrl, "UTF-8")}&data=${java.net.URLEncoder.encode(optionsJson.toString(), "UTF-8")}&_=${System.currentTimeMillis()}"
            
            // Takes the CSRF header value from the csrftoken cookie in the session.
            val csrfToken = Regex("csrftoken=([^;]+)").find(cookies)?.groupValues?.get(1) ?: ""
            val request = Request.Builder()
                .url(url)
                .header("X-Requested-With", "XMLHttpRequest")
                .header("Accept", "application/json, text/javascript, */*, q=0.01")
                .header("X-CSRFToken", csrfToken)
                .header("Referer", sourceUrl)
                .header("Cookie", cookies)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .build()
            
            val response = client.newCall(request).execute()
            val body = response.body?.string() ?: return SearchResult(imageUrls, null, true, altTexts)
            
            val json = try {
                JSONObject(body)
            } catch (_: Exception) {
                return SearchResult(imageUrls, null, true, altTexts)
            }
            val resourceResp = json.optJSONObject("resource_response") ?: return SearchResult(imageUrls, null, true, altTexts)
            val data = resourceResp.optJSONArray("data") ?: return SearchResult(imageUrls, null, true, altTexts)
            
            for (i in 0 until data.length()) {
                // Stops adding pins once maxResults URLs are collected, even if the page held
                // more.
                if (imageUrls.size >= maxResults) break
                val pin = data.optJSONObject(i) ?: continue
                
                val images = pin.optJSONObject("images")
                // Takes the largest size present, trying orig, then 736x, 564x, 474x and finally
                // 237x.
                val origObj = images?.optJSONObject("orig") ?: images?.optJSONObject("736x") ?: images?.optJSONObject("564x") ?: images?.optJSONObject("474x") ?: images?.optJSONObject("237x")
                val url = origObj?.optString("url", "") ?: ""
                                        
                if (url.isNotEmpty() && url.contains("pinimg.com")) {
                    val cleanUrl = normalizeImageUrl(url)
                    // Checks duplicates after normalizing, so two sizes of one image add only one
                    // URL and one alt entry.
                    if (cleanUrl !in imageUrls) {
                        imageUrls.add(cleanUrl)
                        // The pin's title and description stand in for the alt text that strict
                        // relevance checks.
                        altTexts.add("${pin.optString("grid_title")} ${pin.optString("description")}")
                    }
                }
            }
            val nextBookmark = try {
                val bookmarksArr = resourceResp.optJSONArray("bookmark")
                // Only the first bookmark in the array is used; a missing array gives null.
                bookmarksArr?.optString(0, null)
            } catch (e: Exception) { null }
            // A page with no URLs is treated as the end even when a bookmark came back.
            val exhausted = nextBookmark == null || imageUrls.isEmpty()
            FileLogger.log("ImageParser", "API result: urls=${imageUrls.size}, nextBookmark=${nextBookmark?.take(20)}, exhausted=$exhausted")
            return SearchResult(imageUrls, nextBookmark, exhausted, altTexts)
        } catch (e: Exception) {
            FileLogger.log("ImageParser", "API search error: ${e.message}")
        }
        return SearchResult(imageUrls, null, true, altTexts)
    }

    /**
     * Reads the HTML search page with up to four extraction passes, each run only while too few
     * URLs have been found; with maxResults 50, the second and fourth passes run below 25 URLs and
     * the third below 50.
     */
    fun searchPinterestPaginated(keyword: String, maxResults: Int, bookmark: String?): SearchResult {
        val urls = mutableListOf<String>()
        val altTexts = mutableListOf<String>()
        val session = SessionManager(context)
        val cookies = session.getCookies() ?: ""
        
        try {
            var baseUrl = "https://www.pinterest.com/search/pins/?q=${java.net.URLEncoder.encode(keyword, "UTF-8")}"
            // A bookmark from either source is added as a query parameter to get a later page.
            if (bookmark != null) baseUrl += "&rs=typed&bookmark=${java.net.URLEncoder.encode(bookmark, "UTF-8")}"
            
            val request = Request.Builder()
                .url(baseUrl)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .header("Cookie", cookies)
                .build()
            
            val response = client.newCall(request).execute()
            val html = response.body?.string() ?: return SearchResult(urls, null, true, altTexts)

            var nextBookmark: String? = null
            var pwsJson: JSONObject? = null
            try {
                // The embedded page JSON is parsed once and used for both the bookmark and the
                // last extraction pass; if it is missing or malformed the page is still scanned by
                // the regex passes.
                val jsonPattern = java.util.regex.Pattern.compile("""<script[^>]*id="__PWS_DATA__"[^>]*>(.*?)</script>""", java.util.regex.Pattern.DOTALL)
                val jsonMatcher = jsonPattern.matcher(html)
                if (jsonMatcher.find()) {
                    pwsJson = JSONObject(jsonMatcher.group(1))
                    nextBookmark = findBookmark(pwsJson)
                }
            } catch (_: Exception) {}

            // Matches the url string inside an "orig" object, and allows backslash escapes within
            // the quoted value.
            val origPattern = java.util.regex.Pattern.compile(
                "\"orig\"\\s*:\\s*\\{\\s*\"url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)+)\""
            )
            val origMatcher = origPattern.matcher(html)
            val seenUrls = mutableSetOf<String>()
            
            while (origMatcher.find() && urls.size < maxResults) {
                val rawUrl = origMatcher.group(1) ?: continue
                val imageUrl = rawUrl
                    .replace("\\u0026", "&")
                    .replace("\\u002F", "/")
                    .replace("\\/", "/")
                    .replace("\\u003a", ":")
                if (imageUrl.contains("pinimg.com") && 
                    (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) &&
                    !seenUrls.contains(imageUrl)) {
                    seenUrls.add(imageUrl)
                    urls.add(imageUrl)
                    // Adds an empty alt so altTexts stays the same length as urls.
                    altTexts.add("")
                }
            }
            
            FileLogger.log("ImageParser", "regex#1 orig: found ${urls.size} URLs in HTML")
            if (urls.size < maxResults / 2) {
                val pattern = java.util.regex.Pattern.compile("\"url\"\\s*:\\s*\"(https?://[^\"]*pinimg\\.com[^\"]+)\"")
                val matcher = pattern.matcher(html)
                while (matcher.find() && urls.size < maxResults) {
                    // Unlike the first pass, these URLs are not normalized and are only unescaped
                    // for "&" and "/".
                    val url = matcher.group(1)?.replace("\\u0026", "&")?.replace("\\u002F", "/")?.replace("\\/", "/")
                    if (url != null && !urls.contains(url)) { urls.add(url); altTexts.add("") }
                }
                FileLogger.log("ImageParser", "regex#2 direct: total now ${urls.size} URLs")
            }
            if (urls.isEmpty() || urls.size < maxResults) {
                val imgPattern = java.util.regex.Pattern.compile("<img[^>]+src=\"([^\"]+pinimg\\.com[^\"]+)\"[^>]*>")
                val imgMatcher = imgPattern.matcher(html)
                while (imgMatcher.find() && urls.size < maxResults) {
                    val rawTag = imgMatcher.group(0)
                    val rawSrc = imgMatcher.group(1)?.replace("&amp;", "&")
                    // Rewrites size paths to the full-size path, so "/236x/" becomes "/originals/"
                    // and "/w/100/h/200" becomes "/originals".
                    val src = rawSrc?.replace(Regex("/\\d+x\\d+\\w*/"), "/originals/")
                        ?.replace(Regex("/w/\\d+/h/\\d+"), "/originals")
                    if (src != null && src.contains("pinimg.com") && src !in urls) {
                        // Only this pass reads a real alt attribute from the matched img tag.
                        val altMatch = Regex("alt=\"([^\"]*)\"").find(rawTag!!)
                        val alt = altMatch?.groupValues?.getOrNull(1) ?: ""
                        urls.add(src); altTexts.add(alt)
                    }
                }
                FileLogger.log("ImageParser", "regex#3 img: total now ${urls.size} URLs")
            }
            if (urls.size < maxResults / 2 && pwsJson != null) {
                findUrlsInJson(pwsJson, urls, maxResults)
                // findUrlsInJson adds only URLs, so empty alts are padded on until both lists are
                // the same length.
                val needed = urls.size - altTexts.size
                repeat(needed) { altTexts.add("") }
                FileLogger.log("ImageParser", "regex#4 pws walk: total now ${urls.size} URLs")
            }

            // Unlike the API, a page with a bookmark but no URLs is not marked exhausted here.
            val exhausted = nextBookmark == null
            FileLogger.log("ImageParser", "page result: urls=${urls.size}, alts=${altTexts.size}, nextBookmark=${nextBookmark?.take(20)}, exhausted=$exhausted")

            return SearchResult(urls, nextBookmark, exhausted, altTexts)
        } catch (e: Exception) {
            FileLogger.log("ImageParser", "HTML search error: ${e.message}")
        }
        
        return SearchResult(urls, null, true, altTexts)
    }

    /**
     * Searches depth-first through nested objects and arrays of objects, and returns the first
     * non-empty "bookmark" value that is not "-end-", or null if none is found.
     */
    fun findBookmark(jsonObj: JSONObject): String? {
        val keys = jsonObj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (key == "bookmark") {
                val bm = jsonObj.optString(key, null)
                if (bm != null && bm != "-end-" && bm.isNotEmpty()) return bm
            }
            val child = jsonObj.optJSONObject(key)
            if (child != null) { val r = findBookmark(child); if (r != null) return r }
            val arr = jsonObj.optJSONArray(key)
            // Array items that are not JSON objects are skipped.
            if (arr != null) for (j in 0 until arr.length()) { arr.optJSONObject(j)?.let { val r = findBookmark(it); if (r != null) return r } }
        }
        return null
    }

    /**
     * Adds each "orig" URL found anywhere in the tree to urls in place, skipping duplicates and
     * stopping at maxResults; an exception ends the walk but keeps the URLs already added.
     */
    fun findUrlsInJson(jsonObj: JSONObject, urls: MutableList<String>, maxResults: Int) {
        if (urls.size >= maxResults) return
        try {
            val keys = jsonObj.keys()
            while (keys.hasNext() && urls.size < maxResults) {
                val key = keys.next()
                // After checking "orig", the loop still recurses into it below, like any other
                // child object.
                if (key == "orig") {
                    val origObj = jsonObj.optJSONObject("orig")
                    val url = origObj?.optString("url", null)
                    if (!url.isNullOrEmpty() && url.contains("pinimg.com")) {
                        val clean = url.replace("\\u0026", "&").replace("\\u002F", "/").replace("\\/", "/")
                        if (clean.startsWith("http://") || clean.startsWith("https://")) {
                            if (!urls.contains(clean)) urls.add(clean)
                        }
                    }
                }
                val child = jsonObj.optJSONObject(key)
                if (child != null) findUrlsInJson(child, urls, maxResults)
                val arr = jsonObj.optJSONArray(key)
                if (arr != null) for (j in 0 until arr.length()) {
                    if (urls.size >= maxResults) break
                    arr.optJSONObject(j)?.let { findUrlsInJson(it, urls, maxResults) }
                }
            }
        } catch (_: Exception) {}
    }

    companion object {
        /**
         * Rewrites the known thumbnail size path to the full-size one, for example "/474x/" to
         * "/originals/"; other paths are left as they are.
         */
        fun normalizeImageUrl(url: String): String {
            return url.replace(Regex("/(236x|474x|564x|736x|750x)/"), "/originals/")
        }
    }
}
