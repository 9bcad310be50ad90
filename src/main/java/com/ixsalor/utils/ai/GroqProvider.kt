/*
 * Implements AiProvider on Groq's chat completions. classifyImage sends the theme question and the
 * image, as a base64 data URI, in one user message and reads the text of the first choice. A 429
 * reply becomes QuotaException through postJson. Image variants are not offered and always throw.
 */
package com.ixsalor.utils.ai

import java.io.File
import java.io.IOException
import java.util.Base64
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/** Groq over its OpenAI-compatible REST API (chat completions with an image, Bearer key). */
class GroqProvider(private val apiKey: String, private val client: OkHttpClient) : AiProvider {

    override fun classifyImage(image: File, theme: String): Boolean {
        val dataUri = "data:${mimeTypeOf(image)};base64," + Base64.getEncoder().encodeToString(image.readBytes())
        val content = JSONArray()
            .put(JSONObject().put("type", "text").put("text", themeQuestion(theme)))
            .put(JSONObject().put("type", "image_url").put("image_url", JSONObject().put("url", dataUri)))
        // max_tokens 5 and temperature 0 keep the reply to a short, repeatable YES or NO.
        val body = JSONObject()
            .put("model", VISION_MODEL)
            .put("messages", JSONArray().put(JSONObject().put("role", "user").put("content", content)))
            .put("max_tokens", 5)
            .put("temperature", 0)
        val answer = client.postJson("Groq", "$BASE/chat/completions", "Authorization" to "Bearer $apiKey", body)
        // A reply without choices or a message becomes an IOException; the text counts as yes only
        // when it starts with YES after trimming and uppercasing.
        val text = answer.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("message")?.optString("content")
            ?: throw IOException("Groq: пустой ответ")
        return text.trim().uppercase().startsWith("YES")
    }

    /** Groq's API has no image output. */
    override fun generateImageVariants(image: File, prompt: String, count: Int): List<File> =
        throw UnsupportedOperationException("Groq не умеет генерировать изображения")

    companion object {
        const val BASE = "https://api.groq.com/openai/v1"
        const val VISION_MODEL = "meta-llama/llama-4-scout-17b-16e-instruct"
    }
}
