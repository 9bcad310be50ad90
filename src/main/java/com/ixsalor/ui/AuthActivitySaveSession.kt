/*
 * Saves a signed-in Pinterest session from the WebView cookie store, as an AuthActivity extension
 * run in a coroutine. It picks one cookie string from the www or ru host, resolves a username and
 * user id, stores the session, then matches or creates an account. After that it rewrites the
 * WebView cookies from that same string. UI work is switched to Dispatchers.Main, and any
 * exception resets the progress state.
 */
package com.ixsalor.ui

import android.app.Activity
import android.webkit.CookieManager
import android.widget.Toast
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.utils.FileLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Performs the actual session save: picks the Pinterest cookies from WebView, extracts
 * the username, saves the session, matches or creates the account and syncs cookies back to WebView.
 */
internal suspend fun AuthActivity.performSessionSave() {
    try {
        val cookiesWww = CookieManager.getInstance().getCookie("https://www.pinterest.com") ?: ""
        val cookiesRu = CookieManager.getInstance().getCookie("https://ru.pinterest.com") ?: ""
        val cookies = when {
            cookiesRu.contains("_pinterest_sess") -> cookiesRu
            cookiesWww.contains("_pinterest_sess") -> cookiesWww
            cookiesRu.contains("csrftoken") -> cookiesRu
            cookiesWww.contains("csrftoken") -> cookiesWww
            cookiesRu.isEmpty() -> cookiesWww
            else -> cookiesRu
        }

        FileLogger.log(
            "AuthActivity",
            "Retrieved cookies: www=${cookiesWww.length} cs=${cookiesWww.contains("csrftoken")}, ru=${cookiesRu.length} cs=${cookiesRu.contains("csrftoken")}, selected=${cookies.length}"
        )

        if (cookies.isEmpty()) {
            // The selection is empty only when both hosts returned nothing; the no-cookie handler
            // then runs on the main thread and the save stops.
            withContext(Dispatchers.Main) { AuthActivitySaveSessionNoCookies(this@performSessionSave)() }
            return
        }

        // The pair holds the username first and the user id second; the id may be null and is
        // passed on as is.
        val extracted = extractUsernameWithFallback()
        val username = extracted.first
        val userId = extracted.second
        FileLogger.log("AuthActivity", "Extracted username: $username, userId=$userId")

        // Without a username nothing is stored; hiding the progress bar and clearing
        // isAuthInProgress lets the user try again.
        if (username.isNullOrBlank()) {
            withContext(Dispatchers.Main) {
                Toast.makeText(this@performSessionSave, "Не удалось извлечь никнейм Pinterest", Toast.LENGTH_LONG).show()
                statusText.text = "Ошибка: никнейм не найден на текущей странице. Дождитесь загрузки профиля или обновите страницу."
                statusText.setTextColor(getColor(R.color.error))
                progressBar.visibility = android.view.View.GONE
                isAuthInProgress = false
            }
            return
        }

        sessionManager.saveSession(cookies, username)

        val app = application as PinPilotApp
        val accountId = matchOrCreateAccount(app, cookies, username, userId)
        FileLogger.log("AuthActivity", "Active account id=$accountId")

        FileLogger.log("AuthActivity", "Syncing WebView cookies for: $username")
        val cookieManager = CookieManager.getInstance()
        // Clearing first leaves only the pairs from the selected string, all set under the www
        // host even when the ru string was chosen.
        cookieManager.removeAllCookies(null)
        cookieManager.removeSessionCookies(null)

        // Splitting on ";" yields bare name=value pairs with no path or expiry; blanks from
        // trailing separators are dropped.
        cookies.split(";").map(String::trim).filter(String::isNotEmpty).forEach { cookie ->
            cookieManager.setCookie("https://www.pinterest.com", cookie)
        }
        cookieManager.flush()

        // The read-back is used only for the logged length.
        val verifyCookies = cookieManager.getCookie("https://www.pinterest.com") ?: ""
        FileLogger.log("AuthActivity", "WebView cookies synced, verified: ${verifyCookies.length} chars")

        withContext(Dispatchers.Main) {
            FileLogger.log("AuthActivity", "Saved account to database: $username")
            // RESULT_OK tells the caller that a session and account were saved before the activity
            // closes.
            setResult(Activity.RESULT_OK)
            Toast.makeText(this@performSessionSave, "Успешно вошли как $username", Toast.LENGTH_SHORT).show()
            finish()
        }
    } catch (e: Exception) {
        // Failures from saving, account matching or cookie sync all land here; no result is set
        // and the activity stays open.
        FileLogger.logError("AuthActivity", "Error saving session", e)
        withContext(Dispatchers.Main) {
            Toast.makeText(this@performSessionSave, "Ошибка: ${e.message}", Toast.LENGTH_SHORT).show()
            progressBar.visibility = android.view.View.GONE
            isAuthInProgress = false
        }
    }
}
