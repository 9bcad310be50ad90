/*
 * Implements AiProvider on Gemini's generateContent endpoint. generateContent packs the prompt and
 * the base64 image into one user content entry, adds an optional generationConfig and posts it
 * through postJson, where a 429 becomes QuotaException. parts pulls the parts of the first
 * candidate or throws. classifyImage joins the text parts and checks them for YES, and
 * generateImageVariants asks the image model once per variant and writes each image next to the
 * source.
 */
package com.ixsalor.utils.ai

import java.io.File
import java.io.IOException
import java.util.Base64
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/** Gemini over its REST API (generateContent, key in x-goog-api-key). */
class GeminiProvider(private val apiKey: String, private val client: OkHttpClient) : AiProvider {

    /**
     * The whole file is read into memory and base64-encoded again on every call.
     */
    private fun generateContent(model: String, text: String, image: File, generationConfig: JSONObject?): JSONObject {
        val parts = JSONArray()
            .put(JSONObject().put("text", text))
            .put(JSONObject().put("inline_data", JSONObject()
                .put("mime_type", mimeTypeOf(image))
                .put("data", Base64.getEncoder().encodeToString(image.readBytes()))))
        val body = JSONObject().put("contents", JSONArray().put(JSONObject().put("parts", parts)))
        if (generationConfig != null) body.put("generationConfig", generationConfig)
        return client.postJson("Gemini", "$BASE/models/$model:generateContent", "x-goog-api-key" to apiKey, body)
    }

    /**
     * A missing level anywhere along candidates[0].content.parts becomes an IOException.
     */
    private fun parts(answer: JSONObject): JSONArray =
        answer.optJSONArray("candidates")?.optJSONObject(0)?.optJSONObject("content")?.optJSONArray("parts")
            ?: throw IOException("Gemini: пустой ответ")

    override fun classifyImage(image: File, theme: String): Boolean {
        val parts = parts(generateContent(VISION_MODEL, themeQuestion(theme), image, null))
        // The text of all parts is joined; a part without text contributes "".
        val text = (0 until parts.length()).joinToString("") { parts.getJSONObject(it).optString("text") }
        // For example "yes." becomes "YES." and counts as yes, while "No" counts as no.
        return text.trim().uppercase().startsWith("YES")
    }

    override fun generateImageVariants(image: File, prompt: String, count: Int): List<File> {
        val config = JSONObject().put("responseModalities", JSONArray().put("TEXT").put("IMAGE"))
        // trim drops the trailing space when the prompt is empty.
        val text = "Make a variant of this image. $prompt".trim()
        val result = mutableListOf<File>()
        // One request per variant: each answer carries one image.
        for (i in 0 until count) {
            val parts = parts(generateContent(IMAGE_MODEL, text, image, config))
            val data = (0 until parts.length()).map { parts.getJSONObject(it) }
                .firstNotNullOfOrNull { it.optJSONObject("inlineData") ?: it.optJSONObject("inline_data") }
                ?: throw IOException("Gemini: в ответе нет изображения")
            // A PNG mime type gives .png; anything else is saved as .jpg.
            val ext = if (data.optString("mimeType", data.optString("mime_type")) == "image/png") "png" else "jpg"
            // The index i keeps the names of one call's variants apart even within the same
            // millisecond.
            val out = File(image.parentFile, "ai_${System.currentTimeMillis()}_$i.$ext")
            out.writeBytes(Base64.getDecoder().decode(data.getString("data")))
            result.add(out)
        }
        return result
    }

    companion object {
        const val BASE = "https://generativelanguage.googleapis.com/v1beta"
        const val VISION_MODEL = "gemini-2.5-flash"
        const val IMAGE_MODEL = "gemini-2.5-flash-image"
    }
}
