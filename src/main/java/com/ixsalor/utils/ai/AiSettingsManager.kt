/*
 * Persists AiSettings in private SharedPreferences. load reads each field under a fixed key with
 * the same defaults as AiSettings, save writes every field in one asynchronous apply, and clear
 * empties the file so the next load returns the defaults. The keys in load and save must stay in
 * step.
 */
package com.ixsalor.utils.ai

import android.content.Context

/** Stores AiSettings in the "ixsalor_ai_settings" preferences. */
class AiSettingsManager(context: Context) {

    private val prefs = context.getSharedPreferences("ixsalor_ai_settings", Context.MODE_PRIVATE)

    /**
     * getString is declared nullable, hence the ?: repeat of each default.
     */
    fun load(): AiSettings = AiSettings(
        provider = prefs.getString("provider", "gemini") ?: "gemini",
        apiKeyGemini = prefs.getString("api_key_gemini", "") ?: "",
        apiKeyGroq = prefs.getString("api_key_groq", "") ?: "",
        proxyHost = prefs.getString("proxy_host", "") ?: "",
        proxyPort = prefs.getInt("proxy_port", 0),
        proxyUser = prefs.getString("proxy_user", "") ?: "",
        proxyPass = prefs.getString("proxy_pass", "") ?: "",
        useProxyForApi = prefs.getBoolean("use_proxy_for_api", false),
    )

    fun save(settings: AiSettings) {
        prefs.edit()
            .putString("provider", settings.provider)
            .putString("api_key_gemini", settings.apiKeyGemini)
            .putString("api_key_groq", settings.apiKeyGroq)
            .putString("proxy_host", settings.proxyHost)
            .putInt("proxy_port", settings.proxyPort)
            .putString("proxy_user", settings.proxyUser)
            .putString("proxy_pass", settings.proxyPass)
            .putBoolean("use_proxy_for_api", settings.useProxyForApi)
            .apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
