/*
 * Looks up the logged-in account's username and numeric id by replaying the WebView's stored
 * cookies against a board-listing endpoint. The cookies come from the www host, or from the ru
 * host when www has no csrftoken. The CSRF value is taken from them and sent both as a header and
 * inside the cookie string. The name comes from the response's client_context.user and is passed
 * through activity.validateUsername. Every failure, including any exception, gives null.
 */
package com.ixsalor.ui

import android.webkit.CookieManager
import com.ixsalor.utils.FileLogger
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class AuthActivityExtractUsernameApiResult(
    private val cookieUsername: String?,
    private val activity: AuthActivity
) {
    suspend operator fun invoke(): Pair<String?, Long?>? {
        return try {
            val cookieManager = CookieManager.getInstance()
            val wwwCookies = cookieManager.getCookie("https://www.pinterest.com")
            
            // Fall back to the ru domain when www has no CSRF token
            val cookies = if (wwwCookies.isNullOrEmpty() || !wwwCookies.contains("csrftoken")) {
                FileLogger.log("AuthActivity", "API username: no csrftoken in www, trying ru")
                cookieManager.getCookie("https://ru.pinterest.com")
            } else wwwCookies
            
            // This check also covers the ru cookies, which were used without being tested; if both
            // hosts give null, the method stops here.
            if (cookies.isNullOrEmpty() || !cookies.contains("csrftoken")) {
                FileLogger.log("AuthActivity", "API username: no usable cookies with csrftoken")
                return null
            }
            
            // A new client is built on each call, and timeouts surface as exceptions that the
            // catch below turns into null.
            val client = okhttp3.OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()
            // The value runs up to the next semicolon, so "a=1; csrftoken=xyz; b=2" gives "xyz".
            val csrfMatch = Pattern.compile("csrftoken=([^;]+)").matcher(cookies)
            if (!csrfMatch.find()) {
                FileLogger.log("AuthActivity", "API username: no csrftoken in cookies")
                return null
            }
            val csrf = csrfMatch.group(1)
            // "user" is only a placeholder for the request; the name returned is read from the
            // response, not from this value.
            val user = cookieUsername ?: "user"
            val options = org.json.JSONObject().apply {
                put("username", user)
            }
            val data = org.json.JSONObject().apply {
                put("options", options)
                put("context", org.json.JSONObject())
            }
            // The data JSON, such as {"options":{"username":"user"},"context":{}}, is URL-encoded,
            // while source_url is left as is.
            val body = "source_url=/$user/boards/&data=${URLEncoder.encode(data.toString(), "UTF-8")}"
            val req = okhttp3.Request.Builder()
                .url("https://www.pinterest.com/resource/BoardsResource/get/")
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36")
                .header("Cookie", cookies)
                .header("X-CSRFToken", csrf)
                .header("X-Requested-With", "XMLHttpRequest")
                .header("X-APP-VERSION", "a8065c6")
                .header("Accept", "application/json")
                .post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType()))
                .build()
            // execute() blocks the calling thread until a response arrives or a timeout fires.
            val resp = client.newCall(req).execute()
            val str = resp.body?.string() ?: ""
            // The body must start with "{" so that a non-JSON page never reaches the JSONObject
            // parser.
            if (resp.isSuccessful && str.trimStart().startsWith("{")) {
                val json = org.json.JSONObject(str)
                val clientContext = json.optJSONObject("client_context")
                val userObj = clientContext?.optJSONObject("user")
                val username = userObj?.optString("username", "")
                // A missing id reads as 0, which the pair below turns into null.
                val userId = userObj?.optLong("id", 0)
                if (!username.isNullOrBlank()) {
                    FileLogger.log("AuthActivity", "API username from client_context: $username, userId=$userId")
                    // An id of 0 gives a second element of null, and the first element is whatever
                    // validateUsername returns.
                    activity.validateUsername(username) to userId.takeIf { it != 0L }
                } else {
                    FileLogger.log("AuthActivity", "API username not found in client_context, body=${str.take(150)}")
                    null
                }
            } else {
                FileLogger.log("AuthActivity", "API username failed: code=${resp.code}, body=${str.take(200)}")
                null
            }
        } catch (e: Exception) {
            FileLogger.log("AuthActivity", "API username: ${e.message}")
            null
        }
    }

}
