/*
 * Classifies each collected image against `theme` and then removes the ones that did not match. It
 * goes through `items` in order, and each answer advances the progress bar on the main thread. On
 * a `QuotaException` it switches permanently to `fallbackProvider`, if there is one. Rejected
 * images are gathered and deleted only after the loop ends, and `finishAiFilter` then reports the
 * counts.
 */
package com.ixsalor.ui

import android.widget.ProgressBar
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.ImageCollectionDao
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.ai.AiProvider
import com.ixsalor.utils.ai.QuotaException
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AiFilterTask(
    private val items: List<CollectedImage>,
    private val activity: CollectionDetailActivity,
    private var provider: AiProvider,
    private val theme: String,
    private val fallbackProvider: AiProvider?,
    private val dao: ImageCollectionDao,
    private val progressBar: ProgressBar
) {

    suspend fun run() {
        var checked = 0
        var removed = 0
        val toDelete = mutableListOf<CollectedImage>()
        for (img in items) {
            // This path is built the same way as the deletion directory below, so the file that
            // gets classified is the one that gets deleted.
            val file = File(activity.filesDir, "collections/${activity.collectionName}/${img.fileName}")
            val match = try {
                provider.classifyImage(file, theme)
            } catch (e: QuotaException) {
                FileLogger.log("CollectionDetail", "aiFilter quota: ${e.message}")
                val fb = fallbackProvider
                if (fb != null) {
                    // The fallback provider is used for this and all remaining images
                    provider = fb
                    try {
                        fb.classifyImage(file, theme)
                    } catch (e2: Exception) {
                        FileLogger.log("CollectionDetail", "aiFilter fallback error: ${e2.message}")
                        // If the fallback call itself fails, the image counts as a match, so it is
                        // kept rather than deleted.
                        true
                    }
                } else {
                    // No fallback: stop classifying, images already rejected are still deleted below
                    withContext(Dispatchers.Main) { showQuotaError(activity, e) }
                    break
                }
            } catch (e: Exception) {
                FileLogger.log("CollectionDetail", "aiFilter error for ${img.fileName}: ${e.message}")
                withContext(Dispatchers.Main) { showAiError(activity, e) }
                // Any other error stops the whole run, but images rejected before it are still
                // deleted after the loop.
                break
            }
            // Only images that received an answer are counted. For example, a break on the third
            // of five images leaves `checked` at 2.
            checked++
            if (!match) {
                toDelete.add(img)
            }
            withContext(Dispatchers.Main) { updateAiFilterProgress(progressBar, checked, items, activity) }
        }
        // Files are deleted first, then their database rows by id. `removed` stays 0 when no image
        // was rejected.
        if (toDelete.isNotEmpty()) {
            val dir = File(activity.filesDir, "collections/${activity.collectionName}")
            toDelete.forEach { img -> File(dir, img.fileName).delete() }
            dao.deleteImagesByIds(toDelete.map { it.id })
            removed = toDelete.size
        }
        withContext(Dispatchers.Main) { finishAiFilter(progressBar, activity, checked, removed) }
    }
}
