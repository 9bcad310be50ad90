/*
 * Tests the sign-in screen of the Pinterest flow without a real page load: the tests drive the
 * WebViewClient's callbacks and answer evaluateJavascript callbacks themselves. The Pinterest stub
 * hands out sessions for named users and a CSRF token. Tapping login then runs username lookup and
 * account matching, and the tests check the account rows, the SessionManager copy, the cookie jar
 * and the activity's result. Two of the activity's internal helpers are also called directly to
 * pin down the order of their fallbacks.
 */
package com.ixsalor.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.data.Account
import com.ixsalor.utils.SessionManager
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.PinterestStub
import stubs.StubServer

/** The WebView loads nothing here: each test puts the cookies in and calls the page callbacks. */
@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    private val cookies get() = CookieManager.getInstance()
    private val www = "https://www.pinterest.com"

    /**
     * Each test gets a running stub server and a reset Pinterest stub, so sessions and users from
     * earlier tests are gone.
     */
    @Before
    fun stand() {
        StubServer.start()
        PinterestStub.reset()
    }

    private fun open() = Robolectric.buildActivity(AuthActivity::class.java).setup()
    private val Activity.web get() = findViewById<WebView>(R.id.webView)
    /**
     * This is the client the activity installed, and calling it directly stands in for page loads
     * and link clicks.
     */
    private val Activity.client get() = shadowOf(web).webViewClient
    private val Activity.status get() = findViewById<TextView>(R.id.statusText).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.page(url: String) = client.onPageFinished(web, url)

    /**
     * Only the deprecated String overload is called here, since it takes the URL without a request
     * object.
     */
    @Suppress("DEPRECATION")
    private fun Activity.follow(url: String) = client.shouldOverrideUrlLoading(web, url)

    /** What a signed-in user's WebView holds after Pinterest's home page. */
    private fun Activity.signedIn(sess: String) {
        // The csrftoken matching the stub's token lets the API lookup step run, and
        // _pinterest_sess names the stub user. Finishing the home page then enables the login
        // button.
        cookies.setCookie(www, "csrftoken=${PinterestStub.csrfToken()}")
        cookies.setCookie(www, "_pinterest_sess=$sess")
        page("$www/")
    }

    private fun accounts() = query { db.accountDao().getAllAccounts() }

    @Test
    fun signInSavesTheOnlyActiveAccountAndASecondSignInUpdatesIt() {
        // Another account starts out active, so the test can show that sign-in leaves only the new
        // account active.
        TestSupport.activeAccount(Account(username = "other"))
        val first = open().get()
        first.signedIn(PinterestStub.addUser("alice", 4242))
        assertTrue(first.findViewById<View>(R.id.loginButton).isEnabled)
        first.tap(R.id.loginButton)
        waitUntil { first.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(first).resultCode)
        // single fails unless exactly one account is active.
        val alice = accounts().single { it.isActive }
        assertEquals("alice" to 4242L, alice.username to alice.pinterestUserId)
        assertEquals(alice.cookies, SessionManager(first).getCookies())
        assertEquals("alice", SessionManager(first).getUsername())
        // After sign-in the cookie jar holds exactly the cookie string saved on the account.
        assertEquals(alice.cookies, cookies.getCookie(www))

        // The same name and id get a new session. The second sign-in updates alice's row, same id
        // and still 2 rows with "other", instead of inserting a new one.
        val sess2 = PinterestStub.addUser("alice", 4242)
        val second = open().get()
        second.signedIn(sess2)
        second.tap(R.id.loginButton)
        waitUntil { second.isFinishing }
        assertEquals(2, accounts().size)
        val again = accounts().single { it.isActive }
        assertEquals(alice.id, again.id)
        assertTrue(again.cookies!!.contains("_pinterest_sess=$sess2"))
    }

    @Test
    fun restoresTheSavedSessionAfterThePinterestAppRoundTrip() {
        SessionManager(TestSupport.app).saveSession("csrftoken=t; _pinterest_sess=saved", "bob")
        val controller = open()
        val activity = controller.get()
        // The intent URL is intercepted and a confirmation dialog appears. Confirming and idling
        // the main looper then starts a BROWSABLE intent with the pinterest scheme.
        assertTrue(activity.follow("intent://login#Intent;scheme=pinterest;package=com.pinterest;end"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val app = shadowOf(activity).nextStartedActivity
        assertEquals("pinterest", app.scheme)
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE))
        // Pause and resume stand for the return from the app, and the WebView is reloaded exactly
        // once.
        controller.pause().resume()
        assertEquals(1, shadowOf(activity.web).reloadInvocations)

        // No page was finished here, yet login uses the session saved beforehand, and bob's
        // account gets those cookies and that name.
        activity.tap(R.id.loginButton)
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val bob = accounts().single { it.isActive }
        assertEquals("bob" to "csrftoken=t; _pinterest_sess=saved", bob.username to bob.cookies)
        assertEquals("Успешно вошли как bob", ShadowToast.getTextOfLatestToast())
        assertEquals("csrftoken=t; _pinterest_sess=saved", cookies.getCookie(www))
    }

    @Test
    fun statusFollowsThePageAndLinksGoWhereTheyBelong() {
        val activity = open().get()
        val button = activity.findViewById<View>(R.id.loginButton)
        // The login page asks for sign-in and other pages like /ideas/ show loading, both with the
        // button disabled. /feed/ counts as signed in even with no cookies set.
        activity.page("$www/login/")
        assertTrue(activity.status.startsWith("Пожалуйста, войдите в Pinterest.") && !button.isEnabled)
        activity.page("$www/ideas/")
        assertTrue(activity.status == "Загрузка..." && !button.isEnabled)
        activity.page("$www/feed/")
        assertTrue(activity.status.startsWith("Авторизовано!") && button.isEnabled)
        // With a session cookie present, the login page still disables the button, while a profile
        // path like /alice/ enables it.
        cookies.setCookie(www, "_pinterest_sess=s")
        activity.page("$www/login/")
        assertFalse(button.isEnabled)
        activity.page("$www/alice/")
        assertTrue(activity.status.startsWith("Авторизовано!") && button.isEnabled)
        activity.page("$www/?logged_out=true")
        assertTrue(activity.status.startsWith("Сессия завершена") && !button.isEnabled)
        // No page callback is called here: after loadUrl, advancing the main looper two seconds is
        // enough for the status to turn signed-in again.
        activity.web.loadUrl("$www/alice/")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(activity.status.startsWith("Авторизовано!") && button.isEnabled)

        // The app scheme asks first in a dialog with an Open button. Store links are swallowed
        // without starting anything, pinterest.com pages stay in the WebView (false), and other
        // hosts go out as an ACTION_VIEW intent.
        assertTrue(activity.follow("pinterest://login"))
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ask.isShowing && ask.getButton(DialogInterface.BUTTON_POSITIVE).text == "Открыть")
        assertTrue(activity.follow("https://play.google.com/store/apps/details?id=com.pinterest"))
        assertTrue(activity.follow("market://details?id=com.pinterest"))
        assertFalse(activity.follow("https://ru.pinterest.com/pin/1/"))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.follow("https://accounts.google.com/signin"))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://accounts.google.com/signin", browser.action to browser.dataString)

        val hint = activity.findViewById<View>(R.id.authHintText)
        activity.tap(R.id.authHintToggle)
        assertEquals(View.VISIBLE, hint.visibility)
        activity.tap(R.id.authHintToggle)
        assertEquals(View.GONE, hint.visibility)

        // With history, back steps back in the WebView and does not finish. Cancel, or back on a
        // fresh screen with no history, finishes with RESULT_CANCELED.
        shadowOf(activity.web).setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1 to false, shadowOf(activity.web).goBackInvocations to activity.isFinishing)
        activity.tap(R.id.cancelButton)
        assertEquals(Activity.RESULT_CANCELED to true, shadowOf(activity).resultCode to activity.isFinishing)
        val other = open().get()
        other.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED to true, shadowOf(other).resultCode to other.isFinishing)
    }

    @Test
    fun withoutCookiesOrUsernameTheScreenSaysSoAndTheButtonWorksAgain() {
        val activity = open().get()
        // With no cookies, tapping login only sets the status asking the user to sign in.
        activity.tap(R.id.loginButton)
        assertEquals("Пожалуйста, войдите в Pinterest и нажмите 'Войти' в форме", activity.status)

        // The stub does not know this session, so every lookup step fails until the page-script
        // step, whose callback the test answers with "null".
        activity.signedIn("unknown-session")
        activity.tap(R.id.loginButton)
        // The page-script step: this page's script finds no name.
        waitUntil { shadowOf(activity.web).lastEvaluatedJavascriptCallback != null }
        shadowOf(activity.web).lastEvaluatedJavascriptCallback.onReceiveValue("null")
        waitUntil { activity.status.contains("никнейм не найден") }
        assertEquals("Не удалось извлечь никнейм Pinterest", ShadowToast.getTextOfLatestToast())
        // The failure hides the progress bar and saves no account. The sign-in for carol then
        // shows that the button still works.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar).visibility)
        assertTrue(accounts().isEmpty())

        activity.signedIn(PinterestStub.addUser("carol", 7))
        activity.tap(R.id.loginButton)
        waitUntil { activity.isFinishing }
        assertEquals("carol", accounts().single { it.isActive }.username)
    }

    @Test
    fun usernameFallsBackFromTheApiToCookiesHomePagePageScriptAndUrl() {
        val activity = open().get()
        // Without csrftoken the API step is skipped; each case leaves only the next step to answer.
        fun name(vararg jar: String, script: String = "null"): Pair<String?, Long?> {
            cookies.removeAllCookies(null)
            jar.forEach { cookies.setCookie(www, it) }
            val web = shadowOf(activity.web)
            val before = web.lastEvaluatedJavascriptCallback
            var result: Pair<String?, Long?>? = null
            thread { result = activity.extractUsernameWithFallback() }
            waitUntil { result != null || web.lastEvaluatedJavascriptCallback !== before }
            if (result == null) web.lastEvaluatedJavascriptCallback.onReceiveValue(script)
            waitUntil { result != null }
            return result!!
        }
        // The cases give, in turn, a username cookie with its @ stripped, the stub home page for
        // erin, a JSON string "\"fay\"" with its quotes removed, and below it a URL path. The id
        // stays null in every case, even for erin whose stub id is 5.
        assertEquals("dana" to null, name("_pinterest_sess=x", "username=@dana"))
        assertEquals("erin" to null, name("_pinterest_sess=${PinterestStub.addUser("erin", 5)}"))
        assertEquals("fay" to null, name("_pinterest_sess=x", script = "\"fay\""))
        // A user object without a valid username gives no name, not its numeric id.
        assertEquals(null to null, name("_pinterest_sess=${PinterestStub.addUser("-", 123456)}"))
        // With no other source answering, the name comes from the WebView's current URL path.
        activity.web.loadUrl("$www/gus/")
        assertEquals("gus" to null, name("_pinterest_sess=x"))
    }

    @Test
    fun matchOrCreateAccountMatchesByNameThenUserIdThenSessionElseInserts() {
        val activity = open().get()
        val dao = db.accountDao()
        val named = TestSupport.activeAccount(Account(username = "Alice", pinterestUserId = 7))
        val byId = query { dao.insertAccount(Account(username = "old", pinterestUserId = 99)) }
        val bySess = query { dao.insertAccount(Account(username = "x", cookies = "a=1; _pinterest_sess=S1")) }
        fun match(cookies: String, name: String, id: Long?) =
            query { activity.matchOrCreateAccount(TestSupport.app, cookies, name, id) }
        fun row(id: Long) = query { dao.getAccountById(id)!! }

        assertEquals(named.id, match("c=1", "alice", 8))
        assertEquals(Triple("Alice", 7L, "c=1"), row(named.id).let { Triple(it.username, it.pinterestUserId, it.cookies) })
        assertEquals(byId, match("c=2", "renamed", 99))
        assertEquals("renamed" to "c=2", row(byId).let { it.username to it.cookies })
        assertEquals(bySess, match("b=2; _pinterest_sess=S1", "newer", 5))
        assertEquals("newer" to 5L, row(bySess).let { it.username to it.pinterestUserId })
        assertEquals(listOf(bySess), accounts().filter { it.isActive }.map { it.id })

        val created = match("_pinterest_sess=S2", "dave", null)
        assertEquals(4, accounts().size)
        assertEquals(listOf(created), accounts().filter { it.isActive }.map { it.id })
        assertEquals("dave", row(created).username)
    }

    @Test
    fun validateUsernameKeepsPinterestHandlesOnly() {
        val activity = open().get()
        // Surrounding spaces and a leading @ are removed.
        assertEquals("john.doe", activity.validateUsername(" @john.doe "))
        assertEquals("a_b-c9", activity.validateUsername("a_b-c9"))
        // 50 characters are kept while 51 are refused, and a single character is refused too.
        assertEquals("x".repeat(50), activity.validateUsername("x".repeat(50)))
        for (bad in listOf(null, "", "a", "x".repeat(51), "Feed", "pinterestuser", "Главная", "john doe", "a@b", "имя", "a/b"))
            // Passing bad as the message makes a failure name the input. Feed and pinterestuser
            // are refused even though their characters are allowed, as are spaces, an inner @, a
            // slash and Cyrillic letters.
            assertNull(bad, activity.validateUsername(bad))
    }
}
