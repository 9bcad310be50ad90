package com.ixsalor.automator

import android.content.Context
import com.ixsalor.utils.FileLogger
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Downloads one image into a collection folder. The saved name is the given fileName, else
 * img_<url.hashCode() in hex>.<ext>, the suffix ImageParser matches to reuse files already on disk.
 */
class ImageDownloader(val context: Context) {

    val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /** Returns the saved file, or null when the request fails or the body is empty. */
    fun downloadImage(url: String, destDir: File, fileName: String? = null): File? {
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .build()
            client.newCall(request).execute().use { response ->
                val bytes = response.body?.bytes()
                if (!response.isSuccessful || bytes == null || bytes.isEmpty()) return null
                val ext = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "jpg")
                destDir.mkdirs()
                val file = File(destDir, fileName ?: "img_${url.hashCode().toString(16)}.$ext")
                file.writeBytes(bytes)
                file
            }
        } catch (e: Exception) {
            FileLogger.log("ImageDownloader", "download failed: $url: ${e.message}")
            null
        }
    }
}
