/*
 * Drives a Pinterest sign-in inside a WebView and turns the resulting cookies into an active
 * stored account. onCreate wipes WebView cookies, cache and storage, loads the login page and
 * starts a two-second poll; the poll and each finished page enable the confirm button once
 * _pinterest_sess exists off the login and signup pages. handleUrl filters navigation, and app
 * links open a dialog that sets waitingForAppReturn, which makes onResume reload and lets the
 * button fall back to SessionManager's cookies. Confirming hands off to performSessionSave or
 * AuthActivityRestoreSession on the IO dispatcher; the username chain and matchOrCreateAccount are
 * internal so module code can call them.
 */
package com.ixsalor.ui

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible

import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.data.Account
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.SessionManager

import java.net.URLDecoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Ends with RESULT_CANCELED when the cancel button is pressed, or when back is pressed with no
 * WebView history left.
 */
class AuthActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    /**
     * Internal so that code elsewhere in the module can show progress and status while a save or
     * restore runs.
     */
    internal lateinit var progressBar: ProgressBar
    internal lateinit var statusText: TextView
    private lateinit var loginButton: Button
    private lateinit var cancelButton: Button
    private lateinit var authHintToggle: TextView
    private lateinit var authHintText: TextView
    /**
     * Created in onCreate before the views are wired, because the confirm button's handler reads
     * saved cookies and the saved username from it.
     */
    internal lateinit var sessionManager: SessionManager

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * The polling job from startLoginCheck. A new poll cancels the old one first, and onDestroy
     * cancels it because it runs in its own scope rather than in scope.
     */
    private var checkJob: Job? = null
    /**
     * Set true when a save or restore begins. While it is true, saveSessionAndFinish refuses to
     * start a second save, unless waitingForAppReturn is also true.
     */
    internal var isAuthInProgress = false
    /**
     * Set when the page redirects to the Pinterest app. It makes onResume reload, and it
     * switches the button to the cookies held by SessionManager.
     */
    private var waitingForAppReturn = false

    companion object {
        // Страницы логина/регистрации: пока пользователь на них, вход не считается завершённым
        private val BLOCKED_URL_PATTERNS = listOf(
            "/login", "/signup", "/register", "/onboarding", "/business/signup"
        )
    }

    /**
     * The order matters. sessionManager is set before any button handler can fire, and initViews
     * runs before setupWebView because it assigns webView. setupWebView runs before
     * loadPinterestLogin, so the client, user agent and cookie settings are in place for the first
     * page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        sessionManager = SessionManager(this)

        initViews()
        setupWebView()
        loadPinterestLogin()
    }

    // При возврате из Pinterest app перезагружаем страницу, чтобы синхронизировать cookies
    override fun onResume() {
        super.onResume()
        // The reload happens only while waitingForAppReturn is true. That flag is cleared only by
        // the dialog's cancel button or by a failed app launch, so after a successful launch every
        // later resume reloads the page.
        if (::webView.isInitialized && waitingForAppReturn) {
            FileLogger.log("AuthActivity", "onResume: reloading page to sync cookies")
            webView.reload()
        }
    }

    private fun initViews() {
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        statusText = findViewById(R.id.statusText)
        loginButton = findViewById(R.id.loginButton)
        cancelButton = findViewById(R.id.cancelButton)
        authHintToggle = findViewById(R.id.authHintToggle)
        authHintText = findViewById(R.id.authHintText)

        // Flips between GONE and VISIBLE. Any state other than GONE, INVISIBLE included, is
        // treated as shown and is hidden on tap.
        authHintToggle.setOnClickListener {
            if (authHintText.visibility == View.GONE) {
                authHintText.visibility = View.VISIBLE
                authHintToggle.text = "▼ Подсказка"
            } else {
                authHintText.visibility = View.GONE
                authHintToggle.text = "▶ Подсказка"
            }
        }

        loginButton.setOnClickListener {
            FileLogger.log("AuthActivity", "Login button clicked")
            // Cookies for both hosts are joined with ';'. If one host has none, the string begins
            // or ends with ';', which the contains test below does not mind.
            val cookies = CookieManager.getInstance().getCookie("https://www.pinterest.com") ?: ""
            val cookiesRu = CookieManager.getInstance().getCookie("https://ru.pinterest.com") ?: ""
            val allCookies = cookies + ";" + cookiesRu

            FileLogger.log("AuthActivity", "Button click - url=${webView.url}, cookies=${allCookies.length}")

            // Three cases. A session cookie saves right away. Failing that, after an app redirect,
            // the session kept by SessionManager is tried. Otherwise the user is asked to sign in
            // first. The contains test matches the name anywhere in the joined string.
            if (allCookies.contains("_pinterest_sess")) {
                saveSessionAndFinish()
            } else if (waitingForAppReturn) {
                // Пользователь вернулся из Pinterest app — восстанавливаем сессию из SessionManager
                val savedCookies = sessionManager.getCookies()
                val savedUsername = sessionManager.getUsername()
                if (!savedCookies.isNullOrEmpty()) {
                    val validSavedUsername = validateUsername(savedUsername)
                    // A saved username such as "Home", or one containing a space, fails
                    // validation, so the page is reloaded instead of restoring under that name.
                    if (validSavedUsername == null) {
                        FileLogger.log("AuthActivity", "Saved session has no valid username, reloading WebView")
                        Toast.makeText(this, "Нужно заново извлечь никнейм Pinterest", Toast.LENGTH_SHORT).show()
                        // Пробуем ещё раз перезагрузить WebView чтобы cookies синхронизировались
                        webView.reload()
                        return@setOnClickListener
                    }
                    FileLogger.log("AuthActivity", "Restoring session from SessionManager")
                    Toast.makeText(this, "Восстановление сохранённой сессии...", Toast.LENGTH_SHORT).show()
                    // Runs asynchronously: the click handler returns at once while the restore
                    // continues on the IO dispatcher.
                    restoreSessionAndFinish(savedCookies, validSavedUsername)
                } else {
                    Toast.makeText(this,
                        "Сессия не найдена. Перезагрузка...",
                        Toast.LENGTH_SHORT).show()
                    webView.reload()
                }
            } else {
                // Reached when no session cookie exists and no app redirect is pending. The status
                // line is reset to the normal text colour.
                Toast.makeText(this,
                    "Cookies не найдены. Пожалуйста, войдите в Pinterest через WebView.",
                    Toast.LENGTH_SHORT).show()
                statusText.text = "Пожалуйста, войдите в Pinterest и нажмите 'Войти' в форме"
                statusText.setTextColor(getColor(R.color.text_primary))
            }
        }

        // Leaves the WebView's cookies as they are; they are wiped only by the next onCreate.
        cancelButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun setupWebView() {
        // Remote inspection of the page, with its session cookies, only in a debuggable build.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        // JavaScript must be on for extractUsernameFromPage, which relies on evaluateJavascript.
        // The fixed mobile Chrome user agent is read back by extractUsernameViaHttp, so its own
        // request presents the same agent.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            userAgentString = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.43 Mobile Safari/537.36"
        }

        webView.webViewClient = object : WebViewClient() {
            // Android versions before API 24 call the string overload, and API 24 and later call
            // the request overload; both go through handleUrl. A null URL becomes an empty string,
            // for which handleUrl returns false, leaving the load to the WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleUrl(url ?: "")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return handleUrl(request?.url?.toString() ?: "")
            }

            // WebView callbacks arrive on the main thread, where runOnUiThread runs the block at
            // once, so the progress bar shows as soon as a page starts.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                FileLogger.log("AuthActivity", "Page started: $url")
                runOnUiThread {
                    progressBar.isVisible = true
                    statusText.text = "Загрузка..."
                }
            }

            // Every finished page re-evaluates the status text and the confirm button's enabled
            // state from the URL and the current cookies.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                FileLogger.log("AuthActivity", "Page finished: $url")
                runOnUiThread {
                    progressBar.isVisible = false
                    updateStatusFromUrl(url)
                }
            }

            // Shows the error text in red and hides the progress bar. The confirm button's state
            // is left unchanged.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                FileLogger.logError("AuthActivity", "WebView error: $description")
                runOnUiThread {
                    progressBar.isVisible = false
                    statusText.text = "Ошибка загрузки: $description"
                    statusText.setTextColor(getColor(R.color.error))
                }
            }
        }

        // Cookies must be accepted, third-party ones included for this WebView, or no session
        // cookie could be stored for the checks to find.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    }

    // Возвращаем true если URL обработан здесь и WebView не должен его загружать, false — загрузить в WebView
    private fun handleUrl(url: String): Boolean {
        FileLogger.log("AuthActivity", "Handling URL: $url")

        // Редиректы в приложение (intent://, pinterest://) — блокируем и предлагаем открыть приложение
        if (url.startsWith("intent://") || url.startsWith("pinterest://")) {
            FileLogger.log("AuthActivity", "Blocked app redirect: $url")
            showAppRedirectDialog(url)
            return true
        }

        // Редиректы в магазин приложений — блокируем
        if (url.contains("play.google.com/store") || url.contains("market://")) {
            FileLogger.log("AuthActivity", "Blocked store redirect")
            return true
        }

        // Pinterest HTTPS URL — разрешаем
        if (url.contains("pinterest.com")) {
            return false
        }

        // Прочие HTTP/HTTPS URL — открываем во внешнем браузере
        if (url.startsWith("http")) {
            // Other web links leave the sign-in flow and open in whatever app handles ACTION_VIEW.
            // NEW_TASK starts them in a separate task.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return true
        }

        // Non-web schemes that get this far, such as about: or data:, are left for the WebView to
        // load.
        return false
    }

    private fun showAppRedirectDialog(redirectUrl: String) {
        // The flag is set before the dialog shows, so dismissing the dialog without either button,
        // by tapping outside or pressing back, leaves the activity waiting for an app return.
        waitingForAppReturn = true
        AlertDialog.Builder(this)
            .setTitle("Требуется приложение Pinterest")
            .setMessage("Pinterest хочет открыть своё приложение для верификации. Нажмите 'Открыть', затем вернитесь сюда и нажмите 'Подтвердить'.")
            .setPositiveButton("Открыть") { _, _ ->
                try {
                    val intent = Intent.parseUri(redirectUrl, Intent.URI_INTENT_SCHEME)
                    // URI приходит со страницы: не даём ему адресовать конкретные компоненты
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    // NEW_TASK keeps the launched app out of this activity's task. Coming back
                    // later fires onResume, which reloads the page while the flag is set.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                    FileLogger.logError("AuthActivity", "Failed to open Pinterest app", e)
                    Toast.makeText(this, "Не удалось открыть приложение Pinterest", Toast.LENGTH_SHORT).show()
                    // Parse errors and a missing handler both land here. Clearing the flag stops
                    // both the onResume reload and the button's SessionManager fallback.
                    waitingForAppReturn = false
                }
            }
            .setNegativeButton("Отмена") { _, _ ->
                waitingForAppReturn = false
            }
            .show()
    }

    /**
     * Runs only from onCreate. The wipe keeps a session left by an earlier account from looking
     * like a fresh login, since every check here only tests for a _pinterest_sess cookie.
     */
    private fun loadPinterestLogin() {
        FileLogger.log("AuthActivity", "Loading Pinterest login page")
        statusText.text = "Открытие Pinterest..."
        statusText.setTextColor(getColor(R.color.text_primary))

        // Полная очистка всех данных WebView для чистого входа
        webView.clearCache(true)
        webView.clearFormData()
        // Clearing history before the load makes the login page the first entry, so onBackPressed
        // finishes the activity from there instead of returning to an older page.
        webView.clearHistory()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().removeSessionCookies(null)
        WebStorage.getInstance().deleteAllData()

        webView.loadUrl("https://www.pinterest.com/login/")
        startLoginCheck()
    }

    /**
     * Polls on the main thread, where reading the WebView URL is allowed, and stops after the
     * first positive check. It never disables the button and is not restarted, so a later sign-out
     * shows only through updateStatusFromUrl.
     */
    private fun startLoginCheck() {
        checkJob?.cancel()

        checkJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                // The delay comes first. The first check runs two seconds after the start, and
                // each later check runs two seconds after the previous one finished.
                delay(2000)
                if (isLoggedIn()) {
                    FileLogger.log("AuthActivity", "Login detected via periodic check")
                    // Already on Main, so runOnUiThread runs the block at once. The break then
                    // ends the loop and the job completes.
                    runOnUiThread {
                        statusText.text = "Авторизовано! Нажмите 'Подтвердить' для сохранения"
                        statusText.setTextColor(getColor(R.color.success))
                        loginButton.isEnabled = true
                    }
                    break
                }
            }
        }
    }

    // Извлекает значение _pinterest_sess из строки cookies
    private fun extractSessCookie(cookies: String): String? {
        val sessPart = cookies.split(";")
            .map { it.trim() }
            .firstOrNull { it.startsWith("_pinterest_sess=") }
        val value = sessPart?.substringAfter("=")?.trim()
        return if (value.isNullOrEmpty()) null else value
    }

    private fun isLoggedIn(): Boolean {
        return try {
            val cookies = CookieManager.getInstance().getCookie("https://www.pinterest.com") ?: ""
            val currentUrl = webView.url ?: ""
            val cookiesRu = CookieManager.getInstance().getCookie("https://ru.pinterest.com") ?: ""
            val allCookies = cookies + ";" + cookiesRu

            FileLogger.log("AuthActivity", "Cookie check: url=$currentUrl, cookies=${cookies.length}, ru=${cookiesRu.length}")

            // Проверяем только _pinterest_sess
            val hasSessionCookie = allCookies.contains("_pinterest_sess")

            // Блокируем проверку если пользователь на экране логина/регистрации
            val onBlockedPage = BLOCKED_URL_PATTERNS.any { currentUrl.contains(it, ignoreCase = true) }

            if (!hasSessionCookie) {
                FileLogger.log("AuthActivity", "No session cookie found")
                return false
            }

            // Сессионный cookie есть, но пользователь всё ещё на странице логина/регистрации —
            // вход ещё не завершён
            if (onBlockedPage) {
                FileLogger.log("AuthActivity", "Session cookie found but on blocked page ($currentUrl) — not logged in yet")
                return false
            }

            FileLogger.log("AuthActivity", "Session cookie found — logged in")
            true
        } catch (e: Exception) {
            FileLogger.logError("AuthActivity", "Error checking login", e)
            false
        }
    }

    /**
     * A null URL leaves the screen unchanged. The branches are tried in order: a URL with
     * logged_out=true always disables the button, even with a session cookie. A /feed/ URL enables
     * the button even without one, and the button handler then checks cookies again before saving.
     */
    private fun updateStatusFromUrl(url: String?) {
        if (url == null) return

        val cookies = CookieManager.getInstance().getCookie("https://www.pinterest.com") ?: ""
        val cookiesRu = CookieManager.getInstance().getCookie("https://ru.pinterest.com") ?: ""
        val allCookies = cookies + ";" + cookiesRu

        // Вход определяется только по _pinterest_sess
        val hasSessionCookie = allCookies.contains("_pinterest_sess")
        // Only logged; it takes no part in the decision below.
        val hasCsrfToken = allCookies.contains("csrftoken")

        // Блокируем если на экране логина/регистрации
        val onBlockedPage = BLOCKED_URL_PATTERNS.any { url.contains(it, ignoreCase = true) }

        val isLoggedIn = hasSessionCookie && !onBlockedPage

        FileLogger.log("AuthActivity", "updateStatus: URL=$url, cookies=${allCookies.length}, session=$hasSessionCookie, csrf=$hasCsrfToken, blocked=$onBlockedPage, loggedIn=$isLoggedIn")

        if (url.contains("logged_out=true")) {
            statusText.text = "Сессия завершена. Войдите снова."
            statusText.setTextColor(getColor(R.color.error))
            loginButton.isEnabled = false
        } else if (isLoggedIn) {
            statusText.text = "Авторизовано! Нажмите 'Подтвердить' для сохранения"
            statusText.setTextColor(getColor(R.color.success))
            loginButton.isEnabled = true
        } else if (url.contains("/feed/")) {
            statusText.text = "Авторизовано! Нажмите 'Подтвердить' для сохранения"
            statusText.setTextColor(getColor(R.color.success))
            loginButton.isEnabled = true
        } else if (onBlockedPage) {
            statusText.text = "Пожалуйста, войдите в Pinterest. Если видите страницу регистрации — завершите регистрацию или войдите в существующий аккаунт."
            statusText.setTextColor(getColor(R.color.text_primary))
            loginButton.isEnabled = false
        } else {
            // Any other page without a session cookie, such as the home page before the cookie
            // appears, keeps the button disabled.
            statusText.text = "Загрузка..."
            statusText.setTextColor(getColor(R.color.text_primary))
            loginButton.isEnabled = false
        }
    }

    // Восстанавливает сохранённую сессию из SessionManager когда WebView не подхватил cookies
    private fun restoreSessionAndFinish(cookies: String, username: String) {
        // Uses its own Main scope rather than scope. The flag and the UI updates are set on Main
        // before the hop. AuthActivityRestoreSession is then built with this activity and invoked
        // as a function on the IO dispatcher. Nothing here clears isAuthInProgress afterwards.
        CoroutineScope(Dispatchers.Main).launch {
            isAuthInProgress = true
            FileLogger.log("AuthActivity", "Restoring session for: $username")

            statusText.text = "Восстановление сессии..."
            statusText.setTextColor(getColor(R.color.text_primary))
            progressBar.isVisible = true

            withContext(Dispatchers.IO) { AuthActivityRestoreSession(this@AuthActivity, cookies, username)() }
        }
    }

    // The first inline restore: no SessionManager, no WebView cookie resync, no toast. Not called:
    // restoreSessionAndFinish runs the fuller AuthActivityRestoreSession.
    private suspend fun restoreSessionInline(cookies: String, username: String) {
            withContext(Dispatchers.IO) {
                try {
                    val accountId = matchOrCreateAccount(application as PinPilotApp, cookies, username, null)
                    FileLogger.log("AuthActivity", "Session restored for account id=$accountId")
                    withContext(Dispatchers.Main) {
                        setResult(RESULT_OK)
                        finish()
                    }
                } catch (e: Exception) {
                    FileLogger.logError("AuthActivity", "Error restoring session", e)
                    withContext(Dispatchers.Main) {
                        isAuthInProgress = false
                        progressBar.isVisible = false
                        statusText.text = "Ошибка восстановления сессии"
                        statusText.setTextColor(getColor(R.color.error))
                    }
                }
            }
    }

    private fun saveSessionAndFinish() {
        // Example: with a save already running and no app redirect pending, a second tap returns
        // here. After an app redirect, a second tap starts another save even if the first is still
        // running.
        if (isAuthInProgress && !waitingForAppReturn) {
            FileLogger.log("AuthActivity", "Session save already in progress, checking if we should continue")
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            isAuthInProgress = true
            FileLogger.log("AuthActivity", "Starting session save process")

            statusText.text = "Сохранение сессии..."
            statusText.setTextColor(getColor(R.color.text_primary))
            progressBar.isVisible = true

            // State and UI updates run on Main first; performSessionSave then runs on the IO
            // dispatcher, off the main thread.
            withContext(Dispatchers.IO) { performSessionSave() }
        }
    }

    // The first inline save: www cookies only, no SessionManager, no WebView cookie resync. Not
    // called: saveSessionAndFinish runs the fuller performSessionSave() (AuthActivitySaveSession.kt).
    private suspend fun saveSessionInline() {
            withContext(Dispatchers.IO) {
                try {
                    // The www cookies are stored, unless only the ru cookies hold the session.
                    val cookiesWww = CookieManager.getInstance().getCookie("https://www.pinterest.com") ?: ""
                    val cookiesRu = CookieManager.getInstance().getCookie("https://ru.pinterest.com") ?: ""
                    val cookies = if (!cookiesWww.contains("_pinterest_sess") && cookiesRu.contains("_pinterest_sess")) cookiesRu else cookiesWww
                    val (username, userId) = extractUsernameWithFallback()
                    if (username == null) {
                        withContext(Dispatchers.Main) {
                            isAuthInProgress = false
                            progressBar.isVisible = false
                            statusText.text = "Не удалось определить никнейм Pinterest"
                            statusText.setTextColor(getColor(R.color.error))
                        }
                        return@withContext
                    }
                    val accountId = matchOrCreateAccount(application as PinPilotApp, cookies, username, userId)
                    FileLogger.log("AuthActivity", "Session saved for account id=$accountId")
                    withContext(Dispatchers.Main) {
                        setResult(RESULT_OK)
                        finish()
                    }
                } catch (e: Exception) {
                    FileLogger.logError("AuthActivity", "Error saving session", e)
                    withContext(Dispatchers.Main) {
                        isAuthInProgress = false
                        progressBar.isVisible = false
                        statusText.text = "Ошибка сохранения сессии"
                        statusText.setTextColor(getColor(R.color.error))
                    }
                }
            }
    }

    // Извлекаем никнейм через HTTP-запрос к странице Pinterest.
    // Парсим __PWS_DATA__, затем __INITIAL_STATE__ из HTML ответа сервера.
    private fun extractUsernameViaHttp(): String? {
        val stateMatch = try {
            val cookiesWww = CookieManager.getInstance().getCookie("https://www.pinterest.com") ?: ""
            if (cookiesWww.isEmpty()) return null

            // WebView settings are read on the main thread; the request itself runs on the caller's.
            val userAgent = runBlocking(Dispatchers.Main) { webView.settings.userAgentString }

            // Builds a new client on every call, with 10-second connect and read timeouts.
            // execute() blocks the calling thread until the page arrives or a timeout throws into
            // the catch below.
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url("https://www.pinterest.com/")
                .addHeader("User-Agent", userAgent)
                .addHeader("Cookie", cookiesWww)
                .addHeader("Accept", "text/html")
                .build()

            val response = client.newCall(request).execute()
            // A missing body gives null.
            val html = response.body?.string() ?: return null

            // Ищем __PWS_DATA__ в HTML
            val pwsRegex = Regex("""<script[^>]*id="__PWS_DATA__"[^>]*>(.*?)</script>""", RegexOption.DOT_MATCHES_ALL)
            val pwsMatch = pwsRegex.find(html)
            if (pwsMatch != null) {
                // A malformed __PWS_DATA__ body throws here and ends the whole lookup in the
                // catch, without __INITIAL_STATE__ being tried.
                val pws = JSONObject(pwsMatch.groupValues[1])

                // Рекурсивный поиск username в PWS_DATA, only in the signed-in user's object, so
                // pins' and other users' objects on the page are not taken for it.
                val viewer = pws.optJSONObject("props")?.optJSONObject("context")?.optJSONObject("user")
                // findUsernameInJson validates what it returns. No user object, or none holding a
                // valid name, falls through to __INITIAL_STATE__.
                val found = viewer?.let { findUsernameInJson(it, 0) }
                if (found != null) return found
            }

            // Ищем __INITIAL_STATE__
            val stateRegex = Regex("""window\.__INITIAL_STATE__\s*=\s*(\{[^;]+\});""")
            // The match stops at the first ';' after the opening brace, and that ';' must directly
            // follow a '}'. No match returns null.
            stateRegex.find(html) ?: return null
        } catch (e: Exception) {
            FileLogger.logError("AuthActivity", "Error extracting username via HTTP", e)
            return null
        }

        try {
            // Reads user.me.username only. Parse errors are swallowed and give null, and the
            // caller applies validateUsername to whatever comes back.
            val user = JSONObject(stateMatch.groupValues[1]).optJSONObject("user")?.optJSONObject("me")
            if (user != null) {
                val username = user.optString("username", "")
                if (username.isNotEmpty() && username.length < 50) return username
            }
        } catch (e: Exception) {}

        return null
    }

    // Рекурсивный поиск username/id во вложенном JSON (глубина до 12)
    private fun findUsernameInJson(json: JSONObject, depth: Int): String? {
        if (depth > 12) return null
        val type = json.optString("type", "")
        val hasUsername = json.has("username")
        val hasId = json.has("id")
        val hasProfileUrl = json.has("profile_url")

        // Ищем username/id в любом объекте, похожем на пользователя
        if (type == "user" || (hasUsername && (hasId || hasProfileUrl))) {
            // Tried in this order. The numeric "id" is not a username, so it is not tried.
            for (key in listOf("username", "canonicalUsername", "canonical_username")) {
                // The canonical keys are tried only when "username" is missing or invalid; the
                // first valid value wins.
                val value = validateUsername(json.optString(key, ""))
                if (value != null) {
                    return value
                }
            }
        }

        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()

            // For each key, a nested object is searched before a nested array. Within an array,
            // only the first 20 entries are read, and entries that are not objects are skipped.
            val nested = json.optJSONObject(key)
            if (nested != null) {
                val result = findUsernameInJson(nested, depth + 1)
                if (result != null) return result
            }

            val array = json.optJSONArray(key)
            if (array != null) {
                for (index in 0 until array.length().coerceAtMost(20)) {
                    val item = array.optJSONObject(index) ?: continue
                    val result = findUsernameInJson(item, depth + 1)
                    if (result != null) return result
                }
            }
        }

        return null
    }

    // Извлекаем никнейм — сначала через API, затем из cookies, HTTP, страницы и URL
    // Возвращает Pair(username, pinterestUserId)
    internal fun extractUsernameWithFallback(): Pair<String?, Long?> {
        return try {
            // The cookie name is found first and passed to the API helper; if the API gives no
            // username, that cookie name becomes the fallback. Only the API result can carry a
            // Pinterest user id, and every later source returns null for it.
            val cookieUsername = validateUsername(extractUsernameFromCookies())

            // runBlocking holds the calling thread until the API helper returns. A result whose
            // username is null is dropped, even if it holds an id.
            val apiUser: Pair<String?, Long?>? = runBlocking(Dispatchers.IO) {
                AuthActivityExtractUsernameApiResult(cookieUsername, this@AuthActivity)()
            }
            if (apiUser != null && apiUser.first != null) {
                FileLogger.log("AuthActivity", "Username from API (client_context): ${apiUser.first}")
                return apiUser
            }

            // Example: the cookies yield "jane_d" and the API helper returns null. The result is
            // ("jane_d", null), and the HTTP, page and URL lookups never run.
            if (cookieUsername != null) {
                FileLogger.log("AuthActivity", "Username from cookies (fallback): $cookieUsername")
                return cookieUsername to null
            }

            // Runs on the calling thread, which must not be the main one: the request blocks it,
            // and only the WebView's user agent is read on Main.
            val httpResult = validateUsername(extractUsernameViaHttp())
            if (httpResult != null) {
                FileLogger.log("AuthActivity", "Username from HTTP: $httpResult")
                return httpResult to null
            }

            // The page lookup posts its script to the main thread and waits up to five seconds for
            // the answer.
            val pageResult = validateUsername(extractUsernameFromPage())
            if (pageResult != null) {
                FileLogger.log("AuthActivity", "Username from page: $pageResult")
                return pageResult to null
            }

            val urlResult = validateUsername(extractUsernameFromUrl())
            if (urlResult != null) {
                FileLogger.log("AuthActivity", "Username from URL: $urlResult")
                return urlResult to null
            }

            FileLogger.log("AuthActivity", "Username extraction failed")
            null to null
        } catch (e: Exception) {
            FileLogger.logError("AuthActivity", "Error extracting username", e)
            null to null
        }
    }

    internal fun validateUsername(value: String?): String? {
        val username = value?.trim()?.removePrefix("@").orEmpty()
        val ignoredValues = setOf(
            "PinterestUser", "All", "Home", "Главная",
            "login", "explore", "search", "settings", "feed",
            "notifications", "messages", "create", "about", "help",
            "business", "press", "jobs", "brand", "today", "watch", "ideas"
        )
        if (username.length !in 2..50) return null
        if (ignoredValues.any { it.equals(username, ignoreCase = true) }) return null
        if (username.contains("@") || username.contains(" ")) return null
        if (!username.matches(Regex("""^[A-Za-z0-9_.-]+$"""))) return null
        return username
    }

    private fun extractUsernameFromCookies(): String? {
        try {
            val cookies = CookieManager.getInstance().getCookie("https://www.pinterest.com") ?: ""
            val cookiePairs = cookies.split(";")
            for (cookie in cookiePairs) {
                val trimmed = cookie.trim()
                if (trimmed.startsWith("username=") || trimmed.startsWith("_username=")) {
                    return trimmed.substringAfter("=").trim()
                }

                // Из _pinterest_sess пробуем извлечь username через regex —
                // как из исходного значения, так и после URL-декодирования
                if (trimmed.startsWith("_pinterest_sess=")) {
                    val sessValue = trimmed.substringAfter("=")
                    val decoded = try { URLDecoder.decode(sessValue, "UTF-8") } catch (e: Exception) { sessValue }
                    for (source in listOf(sessValue, decoded)) {
                        // Example: a decoded value containing "username":"jane_d" returns jane_d.
                        // The quoted key must match exactly, so "canonical_username" never matches
                        // the "username" pattern. The raw value is searched before the decoded
                        // one, and for each the three keys are tried in list order.
                        for (field in listOf("canonical_username", "username", "login_name")) {
                            val match = Regex("\"$field\"\\s*:\\s*\"([^\"]+)\"").find(source)
                            val value = match?.groupValues?.get(1)
                            if (!value.isNullOrBlank() && value.length in 1..50) {
                                return value
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FileLogger.logError("AuthActivity", "Error extracting username from cookies", e)
        }
        return null
    }

    /**
     * Must be called off the main thread. From the main thread the runnable runs at once, but the
     * script's callback cannot run while await blocks that thread. The call then waits the full
     * five seconds and returns null. The script tries its own sources in order and returns the
     * first hit.
     */
    private fun extractUsernameFromPage(): String? {
        var result: String? = null
        val latch = CountDownLatch(1)

        runOnUiThread {
            try {
                webView.evaluateJavascript("""
                    (function() {
                        // 1. __PWS_DATA__ - most reliable on modern Pinterest
                        try {
                            var pwsEl = document.getElementById('__PWS_DATA__');
                            if (pwsEl && pwsEl.textContent) {
                                var pws = JSON.parse(pwsEl.textContent);
                                var paths = [
                                    [pws, 'store', 'UserStore', 'user', 'username'],
                                    [pws, 'store', 'UserStore', 'user', 'canonicalUsername'],
                                    [pws, 'store', 'SessionStore', 'user', 'username'],
                                    [pws, 'redux', 'session', 'user', 'username'],
                                ];
                                for (var i = 0; i < paths.length; i++) {
                                    var val = paths[i][0];
                                    for (var j = 1; j < paths[i].length && val; j++) {
                                        val = val[paths[i][j]];
                                    }
                                    if (val && typeof val === 'string' && val.length > 0 && val.length < 50) {
                                        return val;
                                    }
                                }
                                // Deep search for username
                                function findUsername(obj, depth) {
                                    if (!obj || depth > 10) return null;
                                    if (typeof obj !== 'object' || obj === null) return null;
                                    if (obj.username && typeof obj.username === 'string' && obj.username.length < 50) return obj.username;
                                    if (obj.canonicalUsername && typeof obj.canonicalUsername === 'string' && obj.canonicalUsername.length < 50) return obj.canonicalUsername;
                                    var ks = Object.keys(obj);
                                    for (var k = 0; k < ks.length; k++) {
                                        if (typeof obj[ks[k]] === 'object' && obj[ks[k]] !== null) {
                                            var f = findUsername(obj[ks[k]], depth + 1);
                                            if (f) return f;
                                        }
                                    }
                                    return null;
                                }
                                var deepUser = findUsername(pws, 0);
                                if (deepUser) return deepUser;
                            }
                        } catch(e) {}

                        // 2. __INITIAL_STATE__
                        try {
                            var state = window.__INITIAL_STATE__;
                            if (state && state.user && state.user.me) {
                                var me = state.user.me;
                                if (me.username) return me.username;
                                if (me.id) return me.id;
                                if (me.full_name) return me.full_name;
                            }
                        } catch(e) {}

                        // 3. Meta tags
                        var metaSelectors = [
                            'meta[name="pinterest:username"]',
                            'meta[property="pinterest:username"]',
                            'meta[name="pinterestapp:username"]',
                            'meta[name="author"]'
                        ];
                        for (var i = 0; i < metaSelectors.length; i++) {
                            var el = document.querySelector(metaSelectors[i]);
                            if (el) {
                                var val = el.getAttribute('content') || el.getAttribute('value');
                                if (val && val.trim().length > 0 && val.trim().length < 50) {
                                    return val.trim();
                                }
                            }
                        }

                        // 4. data-test-id attributes
                        var testIdSelectors = [
                            '[data-test-id="header-username"]',
                            '[data-test-id="profile-name"]',
                            '[data-test-id="user-name"]',
                            '[data-test-id="header-profile-name"]',
                            '[data-test-id="business-name"]',
                            'button[data-test-id*="user"]',
                            'div[data-test-id*="header"] a[href*="/"]'
                        ];
                        for (var i = 0; i < testIdSelectors.length; i++) {
                            var el = document.querySelector(testIdSelectors[i]);
                            if (el) {
                                var text = el.textContent || el.innerText || '';
                                text = text.trim();
                                if (text.length > 0 && text.length < 50 && !text.includes('@')) {
                                    return text;
                                }
                                var href = el.getAttribute('href') || '';
                                var hrefMatch = href.match(/\/([a-zA-Z0-9_]{2,30})\/?/);
                                if (hrefMatch && !['login','explore','search','feed','notifications','settings','create','ideas','today','watch'].includes(hrefMatch[1].toLowerCase())) {
                                    return hrefMatch[1];
                                }
                            }
                        }

                        // 5. URL path: https://www.pinterest.com/username/...
                        var pathParts = window.location.pathname.split('/').filter(Boolean);
                        if (pathParts.length > 0) {
                            var firstPart = pathParts[0];
                            if (firstPart && /^[a-zA-Z0-9_.-]{2,50}$/.test(firstPart) && !['login','explore','search','feed','notifications','settings','create','ideas','today','watch','pin','pins','board','boards','search','help','business','about'].includes(firstPart.toLowerCase())) {
                                return firstPart;
                            }
                        }

                        // 6. Body
                        var bodyText = document.body.innerText || '';
                        var bodyMatch = bodyText.match(/@([a-zA-Z0-9_]{3,30})/);
                        if (bodyMatch) return bodyMatch[1];

                        // 7. Title
                        var title = document.title || '';
                        var titleMatch = title.match(/^([a-zA-Z0-9_ ]{3,40})[\s\-|] Pinterest/);
                        if (titleMatch) return titleMatch[1].trim();

                        return null;
                    })();
                """) { value ->
                    result = if (value != null && value != "null" && value.length > 2) {
                        // The callback gets the script's value JSON-encoded. A string arrives as
                        // "\"jane_d\"" and becomes jane_d once every double quote is stripped.
                        // "null" and an empty string ("\"\"", two characters) both give null.
                        value.trim().replace("\"", "")
                    } else null
                    latch.countDown()
                }
            } catch (e: Exception) {
                FileLogger.logError("AuthActivity", "Error extracting username from page", e)
                latch.countDown()
            }
        }

        try {
            // await returns false on timeout without throwing, leaving result null; the catch only
            // sees an interrupted wait.
            latch.await(5, TimeUnit.SECONDS)
        } catch (e: Exception) {
            FileLogger.logError("AuthActivity", "Username extraction timeout", e)
        }

        return result
    }

    private fun extractUsernameFromUrl(): String? {
        var result: String? = null
        val latch = CountDownLatch(1)

        runOnUiThread {
            try {
                val url = webView.url ?: ""
                val pathSegments = Uri.parse(url).pathSegments
                result = pathSegments.firstOrNull()?.let { validateUsername(it) }
            } catch (e: Exception) {
                FileLogger.logError("AuthActivity", "Error extracting username from URL", e)
            } finally {
                latch.countDown()
            }
        }

        // On the main thread, runOnUiThread runs the block before returning, so the latch is
        // already open. From any other thread, the wait lasts at most one second.
        latch.await(1, TimeUnit.SECONDS)
        return result
    }

    /**
     * Finds the account this login belongs to, checking in order: same username ignoring case,
     * same Pinterest user id, same _pinterest_sess value. If none matches, it inserts a new one.
     * Every path calls deactivateAll, leaves the chosen account active and returns its id.
     * Example: stored "Jane_D" and a login as "jane_d" match in step 1; the stored spelling is
     * kept and only the cookies change.
     */
    internal suspend fun matchOrCreateAccount(
        app: PinPilotApp,
        cookies: String,
        username: String,
        userId: Long?
    ): Long {
        val dao = app.database.accountDao()

        // 1. Ищем по username (case-insensitive)
        val existingByUsername = dao.getAccountByUsernameIgnoreCase(username)
        if (existingByUsername != null) {
            FileLogger.log("AuthActivity", "Matched account by username (case-insensitive): id=${existingByUsername.id}, username=${existingByUsername.username}")
            // The fetched row is changed in place. A user id is filled in only when the row has
            // none, so an existing id is never replaced here.
            existingByUsername.cookies = cookies
            if (userId != null && existingByUsername.pinterestUserId == null) {
                dao.updateAccount(existingByUsername.copy(pinterestUserId = userId))
            } else {
                dao.updateAccount(existingByUsername)
            }
            dao.deactivateAll()
            dao.setActiveAccount(existingByUsername.id)
            return existingByUsername.id
        }

        // 2. Ищем по pinterest user id
        if (userId != null) {
            val existingById = dao.getAccountByPinterestUserId(userId)
            if (existingById != null) {
                FileLogger.log("AuthActivity", "Matched account by pinterestUserId=$userId: id=${existingById.id}, username=${existingById.username}")
                // A match by id writes the new username over the stored one, along with the new
                // cookies.
                dao.updateAccount(existingById.copy(username = username, cookies = cookies))
                dao.deactivateAll()
                dao.setActiveAccount(existingById.id)
                return existingById.id
            }
        }

        // 3. Ищем по session cookie — если cookies совпадают, это тот же аккаунт
        val newSess = extractSessCookie(cookies)
        if (newSess != null) {
            // Scans every stored account and takes the first one with an identical session value.
            // Accounts with no cookies are skipped by the null check. A null new user id keeps the
            // stored one.
            for (existing in dao.getAllAccounts()) {
                val existingSess = existing.cookies?.let { extractSessCookie(it) }
                if (existingSess == newSess) {
                    FileLogger.log("AuthActivity", "Matched account by session cookie: id=${existing.id}, username=${existing.username}")
                    // Обновляем username и userId если они изменились/стали доступны
                    dao.updateAccount(existing.copy(
                        username = username,
                        cookies = cookies,
                        pinterestUserId = userId ?: existing.pinterestUserId
                    ))
                    dao.deactivateAll()
                    dao.setActiveAccount(existing.id)
                    return existing.id
                }
            }
        }

        // 4. Не нашли совпадений — создаём новый
        FileLogger.log("AuthActivity", "No existing account matched, creating new: $username (userId=$userId)")
        // Сначала деактивируем все аккаунты, затем создаём новый уже активным
        dao.deactivateAll()
        return dao.insertAccount(Account(username = username, cookies = cookies, isActive = true, pinterestUserId = userId))
    }

    /**
     * checkJob runs in its own scope, so it is cancelled explicitly; cancelling scope alone would
     * not stop it.
     */
    override fun onDestroy() {
        FileLogger.log("AuthActivity", "Destroying activity")
        checkJob?.cancel()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * History starts at the login page because loadPinterestLogin cleared it. Back therefore steps
     * through the pages opened since then, and at the first page it cancels like the cancel
     * button.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }
}
