/*
 * Checks the proxy test screen under Robolectric, with the Tun builder shadow. Tapping start asks
 * for VPN consent, then starts and binds ProxyVpnService with the host and port parsed from the
 * input. The screen then loads an IP check page and reports a request made through a local
 * ProxyStub. Tapping stop sends the service another start intent, ends the tunnel loop and clears
 * the screen. The second test feeds in proxy lines the screen must refuse before any consent or
 * service start, and checks that the register button opens AiRegisterActivity.
 */
package com.ixsalor.ui

import android.app.Activity
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.service.ProxyVpnService
import com.ixsalor.service.Tun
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
import org.robolectric.annotation.Config
import stubs.ProxyStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Tun.ShadowBuilder::class])
class ProxyTestActivityTest {

    /**
     * StubServer is started before each test so the screen's HTTP requests have somewhere to go.
     */
    @Before
    fun stubs() {
        StubServer.start()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()
    /**
     * loaded is the last URL given to the WebView that the screen puts as the first child of its
     * web container.
     */
    private val Activity.loaded get() = shadowOf(findViewById<FrameLayout>(R.id.webContainer).getChildAt(0) as WebView).lastLoadedUrl

    @Test
    fun startAfterConsentFetchesThroughTheRunningVpnThenStopStopsIt() {
        // use closes the proxy when the block ends, even if an assertion fails.
        ProxyStub.start(null, null).use { proxy ->
            val activity = Robolectric.buildActivity(ProxyTestActivity::class.java).setup().get()
            assertEquals("VPN остановлен", activity.text(R.id.statusText))
            activity.type(R.id.proxyInput, "127.0.0.1:${proxy.port()}")
            activity.click(R.id.startButton)

            // The system's consent dialog answers OK; then the service is bound and started.
            val consent = shadowOf(activity).nextStartedActivityForResult
            // The consent request must carry code 4001; receiveResult then replays an OK answer,
            // as if the user accepted.
            assertEquals(4001, consent.requestCode)
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
            shadowOf(TestSupport.app).nextStartedService // Robolectric notes the bindService here too
            val started = shadowOf(TestSupport.app).nextStartedService
            // The host and port are read back from the start intent's extras, so the service is
            // expected to get this test's proxy port.
            assertEquals(listOf("127.0.0.1", proxy.port()), listOf(started.getStringExtra("proxy_host"), started.getIntExtra("proxy_port", 0)))
            assertEquals(1, shadowOf(TestSupport.app).boundServiceConnections.size)
            assertEquals("https://api.ipify.org/?format=json", activity.loaded)
            // Robolectric only records startService; building the service from the started intent
            // and calling startCommand runs what the system would run.
            val service = Robolectric.buildService(ProxyVpnService::class.java, started).create().startCommand(0, 1)

            // The fetch answers from the Gemini stand-in, which wants a key.
            waitUntil { activity.text(R.id.resultText).isNotEmpty() }
            assertEquals("VPN работает", activity.text(R.id.statusText))
            assertTrue(activity.text(R.id.resultText), activity.text(R.id.resultText).startsWith("IP через прокси (OkHttp): code=401, len="))

            activity.type(R.id.webUrlInput, "api.ipify.org")
            activity.click(R.id.openUrlButton)
            assertEquals("https://api.ipify.org", activity.loaded)

            activity.click(R.id.stopButton)
            // The stop tap produces a second start intent; feeding it to the same service
            // instance, with start id 2, must stop it.
            service.withIntent(shadowOf(TestSupport.app).nextStartedService).startCommand(0, 2)
            assertFalse(ProxyVpnService.isRunning)
            // awaitLoopEnd blocks until the tunnel loop has returned, so the screen's reset after
            // stopping can be checked.
            Tun.awaitLoopEnd()
            assertEquals(listOf("VPN остановлен", "", "about:blank"), listOf(activity.text(R.id.statusText), activity.text(R.id.resultText), activity.loaded))
            assertEquals(0, shadowOf(TestSupport.app).boundServiceConnections.size)
        }
    }

    @Test
    fun aMalformedProxyLineIsRefusedAndRegisterOpensTheKeyScreen() {
        val activity = Robolectric.buildActivity(ProxyTestActivity::class.java).setup().get()
        // An empty line, a host with no port and a non-numeric port must each get the same format
        // message.
        for (line in listOf("", "127.0.0.1", "127.0.0.1:port")) {
            activity.type(R.id.proxyInput, line)
            activity.click(R.id.startButton)
            assertEquals("Неверный формат прокси. Ожидается host:port:user:pass", activity.text(R.id.statusText))
        }
        // None of the bad lines may reach the consent step or start the service.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertNull(shadowOf(TestSupport.app).nextStartedService)

        activity.click(R.id.registerButton)
        assertEquals(AiRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
