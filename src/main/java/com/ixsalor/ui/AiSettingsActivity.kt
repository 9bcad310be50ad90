/*
 * Backs the AI settings screen: it fills the provider choice, the two API keys, the proxy line and
 * the proxy switch from AiSettingsManager, and writes them back by copying the stored record, so
 * fields not shown here are kept. Both the connection check and the key-page button save first, so
 * they act on what is on screen. The check runs one request on the IO dispatcher and hands its
 * message back on the main thread. Reset clears storage and reloads, so the fields show whatever
 * defaults load() then returns.
 */
package com.ixsalor.ui

import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.ixsalor.R
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.ai.AiHttpClient
import com.ixsalor.utils.ai.AiSettingsManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

class AiSettingsActivity : AppCompatActivity() {

    lateinit var settingsManager: AiSettingsManager
    lateinit var providerGroup: RadioGroup
    lateinit var geminiKeyInput: TextInputEditText
    lateinit var groqKeyInput: TextInputEditText
    lateinit var proxyInput: TextInputEditText
    lateinit var useProxySwitch: SwitchCompat
    lateinit var statusText: TextView
    lateinit var checkButton: MaterialButton
    /** Set when the key page opens, so that coming back shows the key saved there. */
    private var reloadOnResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_settings)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        settingsManager = AiSettingsManager(this)
        providerGroup = findViewById(R.id.providerGroup)
        geminiKeyInput = findViewById(R.id.geminiKeyInput)
        groqKeyInput = findViewById(R.id.groqKeyInput)
        proxyInput = findViewById(R.id.proxyInput)
        useProxySwitch = findViewById(R.id.useProxySwitch)
        statusText = findViewById(R.id.statusText)
        checkButton = findViewById(R.id.checkButton)

        findViewById<MaterialButton>(R.id.checkButton).setOnClickListener { checkConnection() }
        findViewById<MaterialButton>(R.id.registerButton).setOnClickListener {
            saveSettings()
            // Set after saving, so the return from the key page reloads a record that already
            // holds these fields plus whatever that page stored.
            reloadOnResume = true
            startActivity(Intent(this, AiRegisterActivity::class.java))
        }
        findViewById<MaterialButton>(R.id.resetButton).setOnClickListener { resetSettings() }

        loadSettings()
    }

    /**
     * Reloads when returning from the key page, so the fields show the key saved there. Returning
     * from another app keeps what was typed.
     */
    override fun onResume() {
        super.onResume()
        if (reloadOnResume) {
            reloadOnResume = false
            loadSettings()
        }
    }

    fun loadSettings() {
        val settings = settingsManager.load()
        // Any provider value other than "groq", including an empty one, selects the Gemini button.
        if (settings.provider == "groq") {
            providerGroup.check(R.id.providerGroq)
        } else {
            providerGroup.check(R.id.providerGemini)
        }
        geminiKeyInput.setText(settings.apiKeyGemini)
        groqKeyInput.setText(settings.apiKeyGroq)
        useProxySwitch.isChecked = settings.useProxyForApi

        // Rebuilds the text parseProxy accepts: host "h" with port 8080 and user "u" with pass "p"
        // gives "h:8080:u:p", and with a blank user only "h:8080". A blank host or a port of zero
        // or less leaves the field empty.
        if (settings.proxyHost.isNotBlank() && settings.proxyPort > 0) {
            val auth = if (settings.proxyUser.isNotBlank()) {
                ":${settings.proxyUser}:${settings.proxyPass}"
            } else ""
            proxyInput.setText("${settings.proxyHost}:${settings.proxyPort}$auth")
        } else {
            proxyInput.setText("")
        }
    }

    /**
     * Only the Groq button maps to "groq"; every other checked id, including none, gives "gemini".
     */
    fun currentProvider(): String =
        if (providerGroup.checkedRadioButtonId == R.id.providerGroq) "groq" else "gemini"

    fun saveSettings() {
        // Loading first lets copy keep every stored field this screen does not edit.
        val old = settingsManager.load()
        val parsedProxy = parseProxy(proxyInput.text.toString().trim())
        val provider = currentProvider()
        val geminiKey = geminiKeyInput.text.toString().trim()
        val groqKey = groqKeyInput.text.toString().trim()

        settingsManager.save(
            old.copy(
                provider = provider,
                apiKeyGroq = groqKey,
                apiKeyGemini = geminiKey,
                proxyHost = parsedProxy?.first ?: old.proxyHost,
                proxyPort = parsedProxy?.second ?: old.proxyPort,
                proxyUser = parsedProxy?.third?.first ?: old.proxyUser,
                proxyPass = parsedProxy?.third?.second ?: old.proxyPass,
                useProxyForApi = useProxySwitch.isChecked,
            )
        )
        FileLogger.log("AiSettings", "Settings saved, provider=${currentProvider()}")
    }

    /**
     * Парсит строку формата:
     * ip:port
     * ip:port:логин:пароль
     * Возвращает Triple(host, port, Pair(user, pass)) или null если не удалось.
     */
    fun parseProxy(raw: String): Triple<String, Int, Pair<String, String>>? {
        if (raw.isBlank()) return null
        // For "h:8080:u:a:b" the parts are [h, 8080, u, a, b], giving host h, port 8080, user u
        // and password "a:b".
        val parts = raw.split(":")
        if (parts.size < 2) return null
        val host = parts[0].trim()
        // The port part is not trimmed, so " 8080" fails to parse and the whole line is rejected.
        val port = parts[1].toIntOrNull() ?: return null
        if (host.isBlank() || port <= 0) return null
        val user = if (parts.size >= 3 && parts[2].isNotBlank()) parts[2] else ""
        // The password is the rest of the line, so it may hold ':' itself.
        val pass = if (parts.size >= 4 && parts[3].isNotBlank()) parts.drop(3).joinToString(":") else ""
        return Triple(host, port, Pair(user, pass))
    }

    fun checkConnection() {
        // Saving first means the check uses the keys and proxy now on screen, not an older stored
        // copy.
        saveSettings()
        val settings = settingsManager.load()
        val provider = settings.provider

        val key = if (provider == "groq") settings.apiKeyGroq else settings.apiKeyGemini
        // A blank key for the chosen provider ends the check before any request is made.
        if (key.isBlank()) {
            statusText.text = "Не указан API-ключ для ${if (provider == "groq") "Groq" else "Gemini"}"
            return
        }

        // Disabled until the result is posted, so a second check cannot start while one is
        // running.
        checkButton.isEnabled = false
        statusText.text = "Проверяю соединение..."

        // Tied to this screen, so closing it cancels the check.
        lifecycleScope.launch(Dispatchers.IO) {
            val result = try {
                // The client is built from the saved settings, so the proxy choice applies to this
                // request.
                val client = AiHttpClient.create(settings)
                // Listing the models is used as the probe: it needs a valid key but sends no
                // prompt.
                val url = if (provider == "groq")
                    "https://api.groq.com/openai/v1/models"
                else
                    "https://generativelanguage.googleapis.com/v1beta/models"

                val req = Request.Builder().url(url).apply {
                    // Groq takes the key as a Bearer token, while the Google endpoint reads it
                    // from x-goog-api-key.
                    if (provider == "groq") header("Authorization", "Bearer $key")
                    else header("x-goog-api-key", key)
                }.build()
                // use closes the response even when a branch below throws.
                client.newCall(req).execute().use { resp ->
                    val body = resp.body?.string() ?: ""
                    FileLogger.log("AiSettings", "check $provider HTTP ${resp.code}: ${body.take(200)}")
                    // Any 2xx gives "OK", 401 and 403 mean the key was refused, and 429 means a
                    // rate limit. Any other code is shown with the first 150 characters of the
                    // body, while the log keeps 200.
                    when {
                        resp.isSuccessful -> "OK"
                        resp.code == 401 || resp.code == 403 ->
                            "Ключ неверный (${resp.code}). Проверьте API-ключ."
                        resp.code == 429 ->
                            "Превышен лимит (429). Попробуйте позже."
                        else ->
                            "Ошибка ${resp.code}: ${body.take(150)}"
                    }
                }
            } catch (e: Exception) {
                FileLogger.log("AiSettings", "check error: ${e.message}")
                "Ошибка сети: ${e.message}"
            }
            // Views may only be changed on the main thread.
            withContext(Dispatchers.Main) {
                checkButton.isEnabled = true
                statusText.text = result
            }
        }
    }

    fun resetSettings() {
        // Reloading after clear makes the fields match the cleared storage. Without it the old
        // values would stay on screen and be saved again by the next check.
        settingsManager.clear()
        loadSettings()
        statusText.text = "Настройки ИИ сброшены"
        Toast.makeText(this, "Настройки ИИ сброшены", Toast.LENGTH_SHORT).show()
    }
}
