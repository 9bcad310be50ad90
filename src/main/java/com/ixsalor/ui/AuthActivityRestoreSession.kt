/*
 * Restores a known session in a fixed order: it saves the cookies and username, matches or creates
 * an account, then replaces every WebView cookie with the given ones for the www host. On success
 * it runs the success handler on the main thread. Any exception instead runs the error handler
 * there, after logging.
 */
package com.ixsalor.ui

import android.webkit.CookieManager
import com.ixsalor.PinPilotApp
import com.ixsalor.utils.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthActivityRestoreSession(
    private val activity: AuthActivity,
    private val cookies: String,
    private val username: String
) {
    suspend operator fun invoke() {
        try {
            activity.sessionManager.saveSession(cookies, username)
            
            val app = activity.application as PinPilotApp
            val accountId = activity.matchOrCreateAccount(app, cookies, username, null)
            FileLogger.log("AuthActivity", "Active account id=$accountId")
            
            FileLogger.log("AuthActivity", "Syncing WebView cookies for: $username")
            val cookieManager = CookieManager.getInstance()
            // Both stores are cleared first so old cookies from another account don't mix with the
            // restored ones.
            cookieManager.removeAllCookies(null)
            cookieManager.removeSessionCookies(null)
            
            // "a=1; b=2;" sets "a=1" and "b=2" one at a time, and the empty piece after the
            // trailing semicolon is dropped.
            cookies.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { cookie ->
                cookieManager.setCookie("https://www.pinterest.com", cookie)
            }
            // flush writes the new cookies to persistent storage.
            cookieManager.flush()
            
            val verify = cookieManager.getCookie("https://www.pinterest.com")
            FileLogger.log("AuthActivity", "WebView cookies synced, verified: ${verify?.length ?: 0} chars")
            
            // The Toast and finish() in the handler must run on the main thread.
            withContext(Dispatchers.Main) {
                AuthActivityRestoreSessionToast(username, activity).invoke()
            }
            
        } catch (e: Exception) {
            FileLogger.logError("AuthActivity", "Error restoring session", e)
            withContext(Dispatchers.Main) {
                AuthActivityRestoreSessionError(activity, e).invoke()
            }
        }
    }

}
