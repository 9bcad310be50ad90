/*
 * Android test screen for routing traffic through a proxy: the user enters a host:port:user:pass
 * string, the screen asks for VPN consent if needed, then binds and starts ProxyVpnService with
 * the proxy details as intent extras. After launch it loads an IP echo page in an embedded WebView
 * and polls the service's static isRunning and lastError flags on a background coroutine, then
 * reports the result of an OkHttp request. The pending field carries the parsed proxy across the
 * consent dialog, and vpnConn is the single connection object used for every bind and unbind. At
 * creation it also logs two direct HTTP probes.
 */
package com.ixsalor.ui

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.ixsalor.R
import com.ixsalor.service.ProxyVpnService
import com.ixsalor.utils.FileLogger
import java.net.Inet4Address
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

class ProxyTestActivity : AppCompatActivity() {

    private lateinit var proxyInput: TextInputEditText
    private lateinit var startButton: Button
    private lateinit var stopButton: Button
    private lateinit var webUrlInput: TextInputEditText
    private lateinit var openUrlButton: Button
    private lateinit var statusText: TextView
    private lateinit var resultText: TextView
    private lateinit var webFrame: FrameLayout

    private var webView: WebView? = null
    /**
     * Set only while the system VPN consent screen is open; onActivityResult consumes and clears
     * it, and a denied consent leaves it until the next startVpn overwrites it.
     */
    private var pending: PendingConfig? = null

    /**
     * Only logs; no binder is kept, so binding serves to create and attach the service, not to
     * call into it.
     */
    private val vpnConn = object : android.content.ServiceConnection {
        override fun onServiceConnected(name: android.content.ComponentName?, service: android.os.IBinder?) {
            FileLogger.log("ProxyTest", "onServiceConnected: $name")
        }
        override fun onServiceDisconnected(name: android.content.ComponentName?) {
            FileLogger.log("ProxyTest", "onServiceDisconnected: $name")
        }
    }

    /**
     * webFrame must be assigned before initWebView runs, because initWebView adds the WebView to
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy_test)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        proxyInput = findViewById(R.id.proxyInput)
        startButton = findViewById(R.id.startButton)
        stopButton = findViewById(R.id.stopButton)
        webUrlInput = findViewById(R.id.webUrlInput)
        openUrlButton = findViewById(R.id.openUrlButton)
        statusText = findViewById(R.id.statusText)
        resultText = findViewById(R.id.resultText)
        webFrame = findViewById(R.id.webContainer)

        startButton.setOnClickListener { startVpn() }
        stopButton.setOnClickListener { stopVpn() }
        openUrlButton.setOnClickListener { openUrlInWebView() }
        findViewById<Button>(R.id.registerButton).setOnClickListener {
            startActivity(Intent(this, AiRegisterActivity::class.java))
        }

        initWebView()
        updateStatus()

        // Runs on every creation, including recreation after a configuration change, so each
        // rotation logs a fresh pair of probes.
        testDirectAi()
    }

    fun openUrlInWebView() {
        val url = webUrlInput.text.toString().trim()
        if (url.isEmpty()) {
            statusText.text = "Введите URL для проверки"
            return
        }
        val target = if (!url.startsWith("http://") && !url.startsWith("https://")) "https://$url" else url
        webView?.loadUrl(target)
        statusText.text = "Загружаю $target через VPN..."
    }

    fun testDirectAi() {
        CoroutineScope(Dispatchers.IO).launch {
            // Builds a new client per call and yields the status code plus content type, such as
            // "200 application/json"; trim drops the trailing space when the header is missing, so
            // a bare 404 gives "404". Any failure becomes "ERR: " plus the message.
            fun probe(url: String): String = try {
                val client = OkHttpClient.Builder()
                    .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
                    .build()
                val req = Request.Builder().url(url).build()
                client.newCall(req).execute().use { resp ->
                    "${resp.code} ${resp.headers["content-type"] ?: ""}".trim()
                }
            } catch (e: Exception) {
                "ERR: ${e.message}"
            }

            FileLogger.log("ProxyTest", "Direct AI test start")
            // The probes run one after another on the IO dispatcher, each bounded by a 10 second
            // connect and 10 second read timeout.
            val gemini = probe("https://generativelanguage.googleapis.com/v1beta/models")
            val groq = probe("https://api.groq.com/openai/v1/models")
            FileLogger.log("ProxyTest", "Direct Gemini: $gemini")
            FileLogger.log("ProxyTest", "Direct Groq: $groq")
        }
    }

    fun initWebView() {
        val wv = WebView(this)
        wv.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        wv.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        wv.webViewClient = WebViewClient()
        webFrame.addView(wv)
        webView = wv
    }

    fun parseProxy(): Triple<String, Int, String>? {
        val raw = proxyInput.text.toString().trim()
        val parts = raw.split(":")
        return when {
            parts.size >= 2 -> {
                val host = parts[0]
                val port = parts[1].toIntOrNull() ?: return null
                // The password is the rest of the line, so it may hold ':' itself.
                val userPass = if (parts.size >= 4) parts.drop(2).joinToString(":") else ""
                Triple(host, port, userPass)
            }
            else -> null
        }
    }

    fun startVpn() {
        val parsed = parseProxy() ?: run {
            statusText.text = "Неверный формат прокси. Ожидается host:port:user:pass"
            return
        }

        val (host, port, userPass) = parsed

        // prepare returns a consent intent only when this app lacks VPN permission; null means the
        // service can be launched straight away.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            // The request code 4001 must match the check in onActivityResult.
            startActivityForResult(intent, 4001)
            pending = PendingConfig(host, port, userPass)
            return
        }

        launchVpn(host, port, userPass)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled consent is ignored.
        if (requestCode == 4001 && resultCode == RESULT_OK) {
            val p = pending ?: return
            pending = null
            launchVpn(p.host, p.port, p.userPass)
        }
    }

    /**
     * Splits userPass at the first ':', so "u:p:x" gives user "u" and pass "p:x"; an empty
     * userPass yields empty strings on both sides, which become null extras.
     */
    fun launchVpn(host: String, port: Int, userPass: String) {
        val user = userPass.substringBefore(":").takeIf { it.isNotBlank() }
        val pass = userPass.substringAfter(":").takeIf { it.isNotBlank() }
        val intent = Intent(this, ProxyVpnService::class.java).apply {
            putExtra("proxy_host", host)
            putExtra("proxy_port", port)
            putExtra("proxy_user", user)
            putExtra("proxy_pass", pass)
        }
        // Bind first, then start
        val bound = bindService(intent, vpnConn, Context.BIND_AUTO_CREATE)
        FileLogger.log("ProxyTest", "bindService result=$bound")
        startService(intent)
        statusText.text = "VPN запускается ($host:$port)..."

        // Load an IP echo page in the WebView
        webView?.loadUrl("https://api.ipify.org/?format=json")

        // Check status via OkHttp through proxy
        checkStatusLoop()
    }

    fun stopVpn() {
        // Stopping goes through a STOP action delivered by startService.
        startService(Intent(this, ProxyVpnService::class.java).apply { action = "com.ixsalor.proxy.STOP" })
        // unbindService throws when nothing is bound, for example on stop before any start or on a
        // second stop, so the error is swallowed.
        try { unbindService(vpnConn) } catch (_: Throwable) {}
        statusText.text = "VPN остановлен"
        resultText.text = ""
        webView?.loadUrl("about:blank")
    }

    /**
     * Polls up to 20 times at 500 ms, about 10 seconds, and ends on the first sign of running or
     * of a recorded error; if neither appears, the loop ends without changing the "starting"
     * status. Each call starts an independent loop.
     */
    fun checkStatusLoop() {
        CoroutineScope(Dispatchers.IO).launch {
            repeat(20) {
                // Running wins over an error, so a stale lastError is not shown once the service
                // reports running.
                if (ProxyVpnService.isRunning) {
                    val ip = fetchIpViaProxy()
                    withContext(Dispatchers.Main) {
                        statusText.text = "VPN работает"
                        resultText.text = "IP через прокси (OkHttp): $ip"
                        FileLogger.log("ProxyTest", "ip via proxy: $ip")
                    }
                    return@launch
                }
                if (!ProxyVpnService.isRunning && ProxyVpnService.lastError != null) {
                    withContext(Dispatchers.Main) {
                        statusText.text = "Ошибка VPN: ${ProxyVpnService.lastError}"
                    }
                    return@launch
                }
                Thread.sleep(500)
            }
        }
    }

    /**
     * Blocking request, so it must run off the main thread, as checkStatusLoop does. The DNS
     * filter keeps only IPv4 addresses; a host with only IPv6 records resolves to an empty list
     * and the call fails into the "error: " result.
     */
    fun fetchIpViaProxy(): String {
        return try {
            val client = OkHttpClient.Builder()
                .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
                .dns(object : Dns {
                    override fun lookup(hostname: String): List<InetAddress> {
                        return Dns.SYSTEM.lookup(hostname).filter { it is Inet4Address }
                    }
                })
                .build()
            val req = Request.Builder().url("https://generativelanguage.googleapis.com/v1beta/models").build()
            // Result looks like "code=200, len=512, " followed by the first 40 body characters; a
            // null body is reported as the literal text "empty".
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: "empty"
                "code=${resp.code}, len=${body.length}, ${body.take(40)}"
            }
        } catch (e: Exception) {
            FileLogger.log("ProxyTest", "proxy fetch error: ${e.message}")
            "error: ${e.message}"
        }
    }

    fun updateStatus() {
        // Read once at creation; the text does not follow later service changes unless another
        // method sets it.
        statusText.text = if (ProxyVpnService.isRunning) "VPN работает" else "VPN остановлен"
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown. The VPN service keeps
        // running once unbound; unbindService throws when no start bound it.
        webView?.destroy()
        try { unbindService(vpnConn) } catch (_: Throwable) {}
        super.onDestroy()
    }

    /**
     * Keeps user and password joined; launchVpn does the split.
     */
    data class PendingConfig(val host: String, val port: Int, val userPass: String)
}
