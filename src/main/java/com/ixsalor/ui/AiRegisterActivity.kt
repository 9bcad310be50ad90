/*
 * Shows the chosen provider's key page in a WebView and saves a pasted key into the AI settings.
 * The provider is read twice, once to pick the page and again on save. The key goes to the Groq
 * field only when the provider is exactly groq; any other value saves it as the Gemini key.
 */
package com.ixsalor.ui

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.ixsalor.R
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.ai.AiSettingsManager

/**
 * Opens the key page of the provider chosen in the AI settings and stores the key pasted below it
 * as that provider's key.
 */
class AiRegisterActivity : AppCompatActivity() {

    lateinit var settingsManager: AiSettingsManager
    lateinit var keyInput: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_register)

        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        settingsManager = AiSettingsManager(this)
        keyInput = findViewById(R.id.keyInput)
        findViewById<MaterialButton>(R.id.saveKeyButton).setOnClickListener { saveKey() }

        val webView = findViewById<WebView>(R.id.webView)
        // JavaScript and DOM storage are turned on for the provider's web console. A plain
        // WebViewClient keeps link navigation inside this WebView.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        // Any provider other than groq, including an unset one, opens the Gemini page.
        webView.loadUrl(if (settingsManager.load().provider == "groq") GROQ_KEYS_URL else GEMINI_KEYS_URL)
    }

    fun saveKey() {
        val key = keyInput.text.toString().trim()
        // Blank or whitespace-only input is rejected and the screen stays open.
        if (key.isEmpty()) {
            Toast.makeText(this, "Вставьте ключ", Toast.LENGTH_SHORT).show()
            return
        }
        val settings = settingsManager.load()
        // copy keeps the other provider's key and the remaining settings unchanged.
        settingsManager.save(
            if (settings.provider == "groq") settings.copy(apiKeyGroq = key) else settings.copy(apiKeyGemini = key)
        )
        // Only the provider name is logged, not the key.
        FileLogger.log("AiRegister", "Key saved, provider=${settings.provider}")
        Toast.makeText(this, "Ключ сохранён", Toast.LENGTH_SHORT).show()
        finish()
    }

    companion object {
        const val GEMINI_KEYS_URL = "https://aistudio.google.com/app/apikey"
        const val GROQ_KEYS_URL = "https://console.groq.com/keys"
    }
}
