package com.ixsalor.automator

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** Reads a web page and lists the images it shows. */
class UrlPageParser {

    val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /** The absolute URLs of the page's <img> sources, in page order, each once. */
    suspend fun parsePage(url: String): List<String> = withContext(Dispatchers.IO) {
        val pageUrl = url.toHttpUrl()
        val html = client.newCall(Request.Builder().url(pageUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
            response.body?.string() ?: ""
        }
        Regex("""<img[^>]+src\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE).findAll(html)
            .mapNotNull { pageUrl.resolve(it.groupValues[1].replace("&amp;", "&"))?.toString() }
            .distinct()
            .toList()
    }
}
