/*
 * Fetches the collection, parses its source page for URLs, and stores each URL not yet saved as a
 * new image until the collection's maximum count is reached. The database and parsing calls run on
 * the caller's dispatcher, and only the UI updates switch to Main. Both success and any exception
 * end by hiding the progress bar and re-enabling the parse button. Success also shows how many
 * images were added and reloads the list.
 */
package com.ixsalor.ui

import android.widget.ProgressBar
import android.widget.Toast
import com.ixsalor.automator.UrlPageParser
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.ImageCollectionDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Добавить ещё через URL-парсер. */
class ParseMoreUrlTask(
    private val dao: ImageCollectionDao,
    private val activity: CollectionDetailActivity,
    private val progressBar: ProgressBar
) {
    suspend fun run() {
        try {
            val collection = dao.getCollectionById(activity.collectionId, activity.collectionAccountId) ?: return
            val parser = UrlPageParser()
            val urls = parser.parsePage(activity.collectionSourcePageUrl)
            var added = 0
            // Stored source URLs are put into a set so each URL in the loop can be checked for
            // membership quickly.
            val existingUrls = dao.getImagesByCollection(activity.collectionId).map { it.sourceUrl }.toSet()
            for (url in urls) {
                // The count is read again on every pass, so it includes rows inserted earlier in
                // this loop: with maxCount 10 and 8 stored, at most 2 are added.
                if (dao.getImageCount(activity.collectionId) >= collection.maxCount) break
                if (url in existingUrls) continue
                // The hash is widened to Long before abs, so Int.MIN_VALUE stays positive. The
                // sign becomes an "n" prefix, so a hash of -42 gives url_n42.jpg and 42 gives
                // url_42.jpg.
                val filename = url.hashCode().toLong().let { "url_" + (if (it < 0) "n" else "") + kotlin.math.abs(it) } + ".jpg"
                dao.insertImage(
                    CollectedImage(
                        collectionId = activity.collectionId,
                        sourceUrl = url,
                        fileName = filename
                    )
                )
                added++
            }
            // Views and toasts must be touched on the main thread.
            withContext(Dispatchers.Main) {
                progressBar.visibility = android.view.View.GONE
                activity.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(com.ixsalor.R.id.fabParse).isEnabled = true
                Toast.makeText(activity, "Добавлено новых: $added (всего найдено: ${urls.size})", Toast.LENGTH_SHORT).show()
                activity.loadImages()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                progressBar.visibility = android.view.View.GONE
                activity.findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(com.ixsalor.R.id.fabParse).isEnabled = true
                Toast.makeText(activity, "Ошибка: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
