/*
 * After a page loads, reads the WebView's cookies and page storage to pick up a fresh session and
 * access token, then reports through the deferred whether a session cookie was found. Each page
 * finish schedules two main-thread tasks: a JavaScript dump of document.cookie and localStorage
 * after 15 seconds, and a CookieManager read after 30 seconds. The later task picks the
 * highest-ranked of three hosts' cookie strings. Unless it ranks below the old cookies, it stores
 * that string on the automator, in the session store and in the database. The deferred is
 * completed at most once.
 */
package com.ixsalor.automator

import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixsalor.utils.SessionManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class RefreshCookiesWebViewClient(
    private val automator: PinterestAutomator,
    private val deferred: CompletableDeferred<Boolean>,
    private val cm: CookieManager,
    private val oldCookies: String
) : WebViewClient() {
    /**
     * This can run for each finished page, including redirects, so several timer pairs may be
     * queued at once.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        automator.fileLogger.log("Automator", "refreshCookies onPageFinished url=$url")
        Handler(Looper.getMainLooper()).postDelayed({
            view?.evaluateJavascript(
                "(function(){var r={c:document.cookie,ls:{}};var k=Object.keys(window.localStorage);for(var i=0;i<k.length;i++){try{r.ls[k[i]]=window.localStorage.getItem(k[i]).substring(0,300)}catch(e){}}return JSON.stringify(r);})()"
            ) { js ->
                // The page environment carries cookies and stored tokens, so only its size is logged
                automator.fileLogger.log("Automator", "refreshCookies JS env length: ${js?.length}")
                // evaluateJavascript passes back a JSON-encoded result, so a missing value arrives
                // as the text null rather than a Kotlin null.
                if (js != null && js != "null") {
                    try {
                        // The result is a JSON string literal wrapping the object; stripping the
                        // outer quotes and unescaping quotes and backslashes turns
                        // "{\"c\":\"a=1\"}" into {"c":"a=1"}.
                        val clean = js.removeSurrounding("\"").replace("\\\"", "\"").replace("\\\\", "\\")
                        val env = JSONObject(clean)
                        val cookiePart = env.optString("c", "")
                        val ls = env.optJSONObject("ls")

                        // The whole document.cookie string, not only the token value, is cached as
                        // the access token.
                        if (cookiePart.contains("_pinterest_access_token")) {
                            automator.accessTokenCache = cookiePart
                            automator.fileLogger.log("Automator", "refreshCookies: found access token in document.cookie")
                        }

                        if (ls != null) {
                            val keys = ls.keys()
                            while (keys.hasNext()) {
                                val k = keys.next()
                                val v = ls.optString(k, "")
                                // The script already cut values to 300 characters, and only their
                                // lengths are logged here.
                                if (v.contains("access_token") || k.contains("access", ignoreCase = true)) {
                                    automator.fileLogger.log("Automator", "refreshCookies localStorage[$k] length=${v.length}")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        automator.fileLogger.log("Automator", "refreshCookies JS parse: ${e.message}")
                    }
                }
            }
        }, 15000)

        // Skipped once an earlier page finish has completed the deferred; the check is repeated
        // inside the task because another queued task may complete it first.
        if (!deferred.isCompleted) {
            Handler(Looper.getMainLooper()).postDelayed({
                try {
                    val wwwCookies = cm.getCookie("https://www.pinterest.com") ?: ""
                    val ruCookies = cm.getCookie("https://ru.pinterest.com") ?: ""
                    val apiCookies = cm.getCookie("https://api.pinterest.com") ?: ""

                    for ((src, c) in listOf("www" to wwwCookies, "ru" to ruCookies, "api" to apiCookies)) {
                        if (c.contains("_pinterest_access_token")) {
                            automator.accessTokenCache = c
                            automator.fileLogger.log("Automator", "refreshCookies: found access token in $src cookies")
                        }
                    }

                    // Ranks each non-empty cookie string by session strength; the stable sort
                    // keeps ties in ru, www, api order. For example, ru holding only
                    // _pinterest_sess (rank 1) and www holding _auth=1 (rank 2) selects www; if
                    // all three are empty the result is empty.
                    val freshCookies = listOf(ruCookies, wwwCookies, apiCookies)
                        .filter { it.isNotEmpty() }
                        .sortedByDescending { c ->
                            when {
                                c.contains("__Secure-s_a") -> 3
                                c.contains("_auth=1") -> 2
                                c.contains("_pinterest_sess") -> 1
                                else -> 0
                            }
                        }
                        .firstOrNull() ?: ""
                    val hasSession = freshCookies.contains("_pinterest_sess")
                    val oldLevel = automator.sessionLevel(oldCookies)
                    val newLevel = automator.sessionLevel(freshCookies)
                    // An old level of 0 never counts as a downgrade, so any new session may
                    // replace it.
                    val isDowngrade = oldLevel > 0 && newLevel < oldLevel
                    automator.fileLogger.log("Automator", "refreshCookies: len www=${wwwCookies.length} ru=${ruCookies.length} api=${apiCookies.length}, chosen=${freshCookies.length}, level=$newLevel (old=$oldLevel) downgrade=$isDowngrade, authed=${freshCookies.contains("__Secure-s_a") || freshCookies.contains("_auth=1")}, wwwToken=${wwwCookies.contains("_pinterest_access_token")} apiToken=${apiCookies.contains("_pinterest_access_token")}")
                    // The database write runs on the automator's scope and is not awaited before
                    // the deferred completes.
                    if (hasSession && !isDowngrade) {
                        automator.account = automator.account.copy(cookies = freshCookies)
                        val sm = SessionManager(automator.context)
                        sm.saveSession(freshCookies, automator.account.username)
                        automator.scope.launch {
                            automator.db.accountDao().updateAccount(automator.account.copy(cookies = freshCookies))
                        }
                    } else if (isDowngrade) {
                        automator.fileLogger.log("Automator", "refreshCookies: skip downgrade from level=$oldLevel to $newLevel, keeping existing session")
                    }
                    // Reports whether a session cookie was found, even when a downgrade kept the
                    // old cookies.
                    if (!deferred.isCompleted) deferred.complete(hasSession)
                } catch (e: Exception) {
                    // Any failure while reading or saving still completes the deferred with false,
                    // so the awaiting caller is not left suspended.
                    if (!deferred.isCompleted) deferred.complete(false)
                }
            }, 30000)
        }
    }
}
