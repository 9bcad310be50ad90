package com.ixsalor.utils.ai

import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** One AI service. The calls block on the network, so they run off the main thread. */
interface AiProvider {
    /** True when the image fits the theme. Throws QuotaException on 429, another exception on other failures. */
    fun classifyImage(image: File, theme: String): Boolean

    /** Asks for count variants of the image; they are written beside it and returned. */
    fun generateImageVariants(image: File, prompt: String, count: Int): List<File>
}

internal fun mimeTypeOf(file: File): String = when (file.extension.lowercase()) {
    "png" -> "image/png"
    "webp" -> "image/webp"
    "gif" -> "image/gif"
    else -> "image/jpeg"
}

/** The yes/no question both providers ask; the answer is read as yes when it starts with YES. */
internal fun themeQuestion(theme: String): String =
    "Does this image fit the theme \"$theme\"? Answer with one word: YES or NO."

/** POSTs the JSON body and returns the parsed answer; 429 becomes QuotaException. */
internal fun OkHttpClient.postJson(service: String, url: String, header: Pair<String, String>, body: JSONObject): JSONObject {
    val request = Request.Builder().url(url)
        .header(header.first, header.second)
        .post(body.toString().toRequestBody("application/json".toMediaType()))
        .build()
    newCall(request).execute().use { resp ->
        val text = resp.body?.string() ?: ""
        if (resp.code == 429) throw QuotaException("$service: превышен лимит запросов (429). Попробуйте позже.")
        if (!resp.isSuccessful) throw IOException("$service HTTP ${resp.code}: ${text.take(200)}")
        return JSONObject(text)
    }
}
