package com.ixsalor.utils.ai

object AiProviderFactory {

    /** The chosen provider: Groq for "groq", Gemini for anything else. */
    fun create(settings: AiSettings): AiProvider =
        if (settings.provider == "groq") GroqProvider(settings.apiKeyGroq, AiHttpClient.create(settings))
        else GeminiProvider(settings.apiKeyGemini, AiHttpClient.create(settings))

    /** The other provider, when its key is set; null otherwise. */
    fun fallback(settings: AiSettings): AiProvider? =
        if (settings.provider == "groq") {
            if (settings.apiKeyGemini.isBlank()) null else GeminiProvider(settings.apiKeyGemini, AiHttpClient.create(settings))
        } else {
            if (settings.apiKeyGroq.isBlank()) null else GroqProvider(settings.apiKeyGroq, AiHttpClient.create(settings))
        }
}
