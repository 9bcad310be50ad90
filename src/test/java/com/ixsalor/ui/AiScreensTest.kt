/*
 * Drives the AI settings and key-registration screens under Robolectric against stub servers, and
 * calls the provider factory directly. Each test seeds stub keys with their allowances, builds
 * activities, types and clicks, then checks both the status text and what AiSettingsManager has
 * stored. The check helper waits for the Check button to be enabled again before it reads the
 * status. A local CONNECT proxy records each tunnel target, so a test can show whether a check
 * went through it.
 */
package com.ixsalor.ui

import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.utils.ai.AiProviderFactory
import com.ixsalor.utils.ai.AiSettings
import com.ixsalor.utils.ai.AiSettingsManager
import com.ixsalor.utils.ai.QuotaException
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.AiStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AiScreensTest {

    /**
     * Runs before each test, so every test gets a running stub server and a freshly reset AI stub,
     * with no keys or counts left from earlier tests.
     */
    @Before
    fun stubs() {
        StubServer.start()
        AiStub.reset()
    }

    private fun android.app.Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * A getter that loads anew on each access, so assertions see what the screens have saved up to
     * that moment rather than an early snapshot.
     */
    private val stored get() = AiSettingsManager(TestSupport.app).load()

    /** Clicks Check and waits for the answer in the status text. */
    private fun android.app.Activity.check(): String {
        findViewById<android.view.View>(R.id.checkButton).performClick()
        // The wait ends once the button is enabled again, and the status text read next is taken
        // as the check's answer.
        waitUntil { findViewById<android.view.View>(R.id.checkButton).isEnabled }
        return text(R.id.statusText)
    }

    @Test
    fun aiSettingsLoadCheckTheChosenProviderAndReset() {
        // With an allowance of 1, the first Gemini check below answers OK and the second gets the
        // 429 message.
        AiStub.addGeminiKey("g-ok", 1)
        AiStub.addGroqKey("q-ok", 5)
        // The saved settings choose Groq but hold a wrong Groq key, so the screen opens on Groq
        // and its first check gets the 401 message.
        AiSettingsManager(TestSupport.app).save(AiSettings(provider = "groq", apiKeyGemini = "g-ok", apiKeyGroq = "q-bad"))
        val activity = Robolectric.buildActivity(AiSettingsActivity::class.java).setup().get()
        assertEquals(R.id.providerGroq, activity.findViewById<RadioGroup>(R.id.providerGroup).checkedRadioButtonId)
        assertEquals("g-ok", activity.text(R.id.geminiKeyInput))

        assertEquals("Ключ неверный (401). Проверьте API-ключ.", activity.check())
        activity.type(R.id.groqKeyInput, "q-ok")
        assertEquals("OK", activity.check())
        // A successful check leaves the typed key in storage.
        assertEquals("q-ok", stored.apiKeyGroq)

        activity.findViewById<RadioGroup>(R.id.providerGroup).check(R.id.providerGemini)
        assertEquals("OK", activity.check())
        assertEquals("Превышен лимит (429). Попробуйте позже.", activity.check())

        // Reset restores the default settings in storage, empties both key fields and reports it
        // in the status text.
        activity.findViewById<android.view.View>(R.id.resetButton).performClick()
        assertEquals(AiSettings(), stored)
        assertEquals("", activity.text(R.id.geminiKeyInput) + activity.text(R.id.groqKeyInput))
        assertEquals("Настройки ИИ сброшены", activity.text(R.id.statusText))
    }

    @Test
    fun registerSavesTheFormThenAiRegisterSavesThePastedKey() {
        // The controller is kept so the settings screen can be paused while the register screen
        // runs and resumed afterwards.
        val controller = Robolectric.buildActivity(AiSettingsActivity::class.java).setup()
        val settings = controller.get()
        settings.findViewById<RadioGroup>(R.id.providerGroup).check(R.id.providerGroq)
        settings.type(R.id.geminiKeyInput, "g-1")
        settings.findViewById<android.view.View>(R.id.registerButton).performClick()
        // Clicking register saves the form, with the chosen provider and the typed Gemini key,
        // before starting the register screen.
        assertEquals(AiSettings(provider = "groq", apiKeyGemini = "g-1"), stored)
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(AiRegisterActivity::class.java.name, intent.component!!.className)

        controller.pause()
        // The register screen gets the same intent, and with Groq chosen its WebView loads the
        // Groq keys URL.
        val register = Robolectric.buildActivity(AiRegisterActivity::class.java, intent).setup().get()
        assertEquals(AiRegisterActivity.GROQ_KEYS_URL, shadowOf(register.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The pasted key has spaces and a newline around it, and the stored value below shows that
        // it is trimmed before saving.
        register.type(R.id.keyInput, "  gsk_pasted \n")
        register.findViewById<android.view.View>(R.id.saveKeyButton).performClick()
        assertTrue(register.isFinishing)
        assertEquals(AiSettings(provider = "groq", apiKeyGemini = "g-1", apiKeyGroq = "gsk_pasted"), stored)

        // On resume the settings screen shows the key that the other screen saved.
        controller.resume()
        assertEquals("gsk_pasted", settings.text(R.id.groqKeyInput))

        // A trip to another app keeps what was typed and not saved.
        settings.type(R.id.groqKeyInput, "gsk_typed")
        // Unlike the resume above, which brought in a saved key, this full stop and restart cycle
        // leaves the unsaved typed value in place.
        controller.pause().stop().restart().start().resume()
        assertEquals("gsk_typed", settings.text(R.id.groqKeyInput))
    }

    @Test
    fun proxySettingsRoundTripAndTheCheckGoesThroughTheProxy() {
        AiStub.addGeminiKey("g-ok", 10)
        // The proxy lets a request through only if it carries exactly this Proxy-Authorization
        // value. The third and fourth parts of the proxy text below supply the user and password.
        TinyProxy("Basic dTpw").use { proxy ->
            val first = Robolectric.buildActivity(AiSettingsActivity::class.java).setup().get()
            first.type(R.id.geminiKeyInput, "g-ok")
            first.type(R.id.proxyInput, "127.0.0.1:${proxy.port}:u:p")
            first.findViewById<SwitchCompat>(R.id.useProxySwitch).isChecked = true
            assertEquals("OK", first.check())
            // A single tunnel, to the Gemini host on port 443, shows that the check went through
            // the proxy.
            assertEquals(listOf("generativelanguage.googleapis.com:443"), proxy.tunnels)

            // A fresh activity reads the proxy text and the switch back from storage, so the first
            // check must have saved them.
            val again = Robolectric.buildActivity(AiSettingsActivity::class.java).setup().get()
            assertEquals("127.0.0.1:${proxy.port}:u:p", again.text(R.id.proxyInput))
            assertTrue(again.findViewById<SwitchCompat>(R.id.useProxySwitch).isChecked)

            // Without a user the proxy refuses (407) and the check reports the failure.
            again.type(R.id.proxyInput, "127.0.0.1:${proxy.port}")
            assertTrue(again.check().startsWith("Ошибка сети"))
            // Even after a failed check the form is saved, with the proxy split into host and
            // port, no user, and the switch on.
            assertEquals(AiSettings(apiKeyGemini = "g-ok", proxyHost = "127.0.0.1", proxyPort = proxy.port, useProxyForApi = true), stored)

            // Switched off, the proxy is left out.
            again.findViewById<SwitchCompat>(R.id.useProxySwitch).isChecked = false
            assertEquals("OK", again.check())
            // There is still only one tunnel, so the check made with the switch off connected
            // directly.
            assertEquals(1, proxy.tunnels.size)
            val last = Robolectric.buildActivity(AiSettingsActivity::class.java).setup().get()
            assertEquals("127.0.0.1:${proxy.port}", last.text(R.id.proxyInput))
            assertFalse(last.findViewById<SwitchCompat>(R.id.useProxySwitch).isChecked)
        }
    }

    @Test
    fun quotaErrorLeavesTheRestToTheFallbackProvider() {
        AiStub.addGeminiKey("g-ok", 1)
        AiStub.addGroqKey("q-ok", 5)
        val settings = AiSettings(apiKeyGemini = "g-ok", apiKeyGroq = "q-ok")
        // The image holds plain text. The answers below are true for Cat and sofa and false for
        // dogs, which matches words in that text.
        val image = File(TestSupport.app.filesDir, "collections/c/cat.jpg").apply { parentFile!!.mkdirs(); writeText("a grey cat on a sofa") }

        val provider = AiProviderFactory.create(settings)
        assertTrue(provider.classifyImage(image, "Cat"))
        // The Gemini key's allowance of 1 went to the first classification, so this second call
        // throws QuotaException instead of returning false.
        assertThrows(QuotaException::class.java) { provider.classifyImage(image, "dogs") }
        val fallback = AiProviderFactory.fallback(settings)!!
        assertFalse(fallback.classifyImage(image, "dogs"))
        assertTrue(fallback.classifyImage(image, "sofa"))
        // The fallback built from the same settings uses the Groq key, and its two calls are the 2
        // that Groq answered.
        assertEquals(2, AiStub.answered(AiStub.GROQ))
        // With an empty Groq key the factory has no fallback to give and returns null.
        assertNull(AiProviderFactory.fallback(settings.copy(apiKeyGroq = "")))

        // Groq draws nothing; Gemini's variants are written beside the image.
        assertThrows(UnsupportedOperationException::class.java) { fallback.generateImageVariants(image, "autumn", 2) }
        // A second Gemini key with allowance 2 covers both variants. Each variant file lands in
        // the image's folder, and the set size of 2 shows that their contents differ.
        AiStub.addGeminiKey("g-2", 2)
        val variants = AiProviderFactory.create(settings.copy(apiKeyGemini = "g-2")).generateImageVariants(image, "autumn", 2)
        assertEquals(listOf(image.parentFile, image.parentFile), variants.map { it.parentFile })
        assertEquals(2, variants.map { it.readText() }.filter { it.startsWith("a grey cat on a sofa\nvariant ") && it.endsWith("autumn") }.toSet().size)
    }

    /** A tiny HTTP proxy for https (CONNECT only) that wants [auth] and notes each tunnel's target. */
    private class TinyProxy(val auth: String) : AutoCloseable {
        /**
         * Port 0 lets the system pick a free loopback port, which port then reports.
         */
        private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val port get() = server.localPort
        val tunnels = CopyOnWriteArrayList<String>()

        init {
            // The accept loop ends when accept throws, which happens once close() closes the
            // server socket. Each client gets its own daemon thread, so tunnels run side by side
            // and none keeps the JVM alive.
            thread(isDaemon = true) {
                while (true) {
                    val client = runCatching { server.accept() }.getOrNull() ?: break
                    thread(isDaemon = true) { runCatching { client.use { serve(it) } } }
                }
            }
        }

        private fun serve(client: Socket) {
            val reader = client.getInputStream().bufferedReader()
            // Reads the request head up to the blank line. If the client closes early, readLine
            // returns null, and that also ends the sequence.
            val head = generateSequence { reader.readLine() }.takeWhile { it.isNotEmpty() }.toList()
            val out = client.getOutputStream()
            // Only case is ignored, so the header must otherwise match exactly, with a single
            // space after the colon.
            if (head.none { it.equals("Proxy-Authorization: $auth", ignoreCase = true) }) {
                // After the 407 with an empty body, the return lets use close the client.
                out.write("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"t\"\r\nContent-Length: 0\r\n\r\n".toByteArray())
                return
            }
            // The request line's second word is the target, for example
            // "generativelanguage.googleapis.com:443", which splits into host and port 443 for the
            // upstream socket.
            val target = head[0].split(" ")[1]
            tunnels += target
            // The upstream socket is opened before the 200 is sent, so an unreachable target gets
            // no reply and the client is closed.
            Socket(target.substringBefore(':'), target.substringAfter(':').toInt()).use { upstream ->
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                // Upstream-to-client copying runs on its own thread and client-to-upstream on this
                // one. When the client side ends, use closes upstream, which also ends the other
                // copy.
                thread(isDaemon = true) { runCatching { upstream.getInputStream().copyTo(out) } }
                runCatching { client.getInputStream().copyTo(upstream.getOutputStream()) }
            }
        }

        /**
         * Closing the server socket stops new tunnels only; open tunnels end as their own sockets
         * close.
         */
        override fun close() = server.close()
    }
}
