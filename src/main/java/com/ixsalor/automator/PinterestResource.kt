package com.ixsalor.automator

import com.ixsalor.data.Account
import com.ixsalor.data.AutomationStream
import java.io.IOException
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * A call to Pinterest's /resource/<name>/<action>/ as the site's pages make it: source_url and
 * data ({"options": options, "context": {}}) in the query for a GET, in a form body for a POST,
 * with the session's cookies and its csrftoken as X-CSRFToken.
 */
internal fun resourceRequest(
    cookies: String,
    name: String,
    action: String,
    sourceUrl: String,
    options: JSONObject,
    post: Boolean = action != "get"
): Request {
    val data = JSONObject().put("options", options).put("context", JSONObject())
    val params = "source_url=${URLEncoder.encode(sourceUrl, "UTF-8")}&data=${URLEncoder.encode(data.toString(), "UTF-8")}"
    val url = "https://www.pinterest.com/resource/$name/$action/"
    return sessionRequest(cookies, if (post) url else "$url?$params&_=${System.currentTimeMillis()}")
        .apply { if (post) post(params.toRequestBody("application/x-www-form-urlencoded".toMediaType())) }
        .build()
}

/** A request to url with the session's cookies and its csrftoken as X-CSRFToken. */
internal fun sessionRequest(cookies: String, url: String): Request.Builder = Request.Builder()
    .url(url)
    .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
    .header("Cookie", cookies)
    .header("X-CSRFToken", Regex("csrftoken=([^;]+)").find(cookies)?.groupValues?.get(1) ?: "")
    .header("X-Requested-With", "XMLHttpRequest")
    .header("Accept", "application/json")

/** The account's boards as (id, name), read the way AuthActivity reads BoardsResource (a POST). */
internal suspend fun loadUserBoards(client: OkHttpClient, account: Account): List<Pair<String, String>> {
    val options = JSONObject().put("username", account.username).put("page_size", 250).put("privacy_filter", "all")
    val request = resourceRequest(account.cookies ?: "", "BoardsResource", "get", "/${account.username}/boards/", options, post = true)
    executeRequest(client, request).use { response ->
        val body = response.body?.string() ?: ""
        if (!response.isSuccessful) throw IOException("BoardsResource: HTTP ${response.code}")
        val data = JSONObject(body).getJSONObject("resource_response").optJSONArray("data")
        return (0 until (data?.length() ?: 0)).mapNotNull { data!!.optJSONObject(it) }
            .map { it.optString("id") to it.optString("name") }
    }
}

/** The account's own posting fields in a stream's shape, as its posting loop and the post settings use them. */
internal fun Account.postingStream() = AutomationStream(
    accountId = id,
    name = "Постинг",
    targetBoards = targetBoards,
    postTitleTemplate = postTitleTemplate,
    postDescriptionTemplate = postDescriptionTemplate,
    postHashtags = postHashtags,
    postHashtagCount = postHashtagCount,
    postDestinationUrlTemplate = postDestinationUrlTemplate,
    imageSources = imageSources,
    postDelayMinMin = postDelayMinMin,
    postDelayMaxMin = postDelayMaxMin,
    maxPostsPerDay = maxPostsPerDay,
    deleteUsedImages = deleteUsedImages
)
