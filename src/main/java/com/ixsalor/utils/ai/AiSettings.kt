package com.ixsalor.utils.ai

/**
 * AI settings as AiSettingsActivity shows them. provider is "gemini" or "groq" (anything other
 * than "groq" means Gemini). The proxy is used for the AI requests only when useProxyForApi is on.
 */
data class AiSettings(
    val provider: String = "gemini",
    val apiKeyGemini: String = "",
    val apiKeyGroq: String = "",
    val proxyHost: String = "",
    val proxyPort: Int = 0,
    val proxyUser: String = "",
    val proxyPass: String = "",
    val useProxyForApi: Boolean = false,
)
