/*
 * For each collected image, asks an AI provider for two variants of its stored file, saves each
 * returned variant as a new image row in this collection, and reports progress on the main thread
 * after every item. A quota failure switches every later item to the fallback provider, or, when
 * there is none, shows the quota error and stops. The counts of saved and failed variants go to
 * the final done step.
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

/** Runs the AI batch generation. */
internal suspend fun runAiGenerate(
    activity: CollectionDetailActivity,
    items: List<CollectedImage>,
    initialProvider: AiProvider,
    prompt: String,
    fallbackProvider: AiProvider?,
    dao: ImageCollectionDao,
    progressBar: ProgressBar
) {
    var totalGenerated = 0
    var totalErrors = 0
    // This is kept across iterations, so after one quota switch the later items go straight to the
    // fallback.
    var activeProvider = initialProvider
    for ((idx, img) in items.withIndex()) {
        val file = File(activity.filesDir, "collections/${activity.collectionName}/${img.fileName}")
        val variants = try {
            activeProvider.generateImageVariants(file, prompt, 2)
        } catch (e: QuotaException) {
            FileLogger.log("CollectionDetail", "aiGenerate quota: ${e.message}")
            if (fallbackProvider == null) {
                withContext(Dispatchers.Main) { AiGenerateQuotaError(activity, e).run() }
                // This leaves the loop, but the done step after it still runs with the counts so
                // far.
                break
            }
            activeProvider = fallbackProvider
            try {
                fallbackProvider.generateImageVariants(file, prompt, 2)
            } catch (e2: Exception) {
                FileLogger.log("CollectionDetail", "aiGenerate fallback error: ${e2.message}")
                // A fallback failure gives no variants for this item only, and the loop goes on.
                emptyList()
            }
        } catch (e: Exception) {
            FileLogger.log("CollectionDetail", "aiGenerate error for ${img.fileName}: ${e.message}")
            // Other errors skip just this item and are not added to totalErrors.
            emptyList()
        }
        for (v in variants) {
            try {
                dao.insertImage(CollectedImage(collectionId = activity.collectionId, sourceUrl = "file://${v.absolutePath}", fileName = v.name, fileSize = v.length()))
                totalGenerated++
            } catch (e: Exception) {
                FileLogger.log("CollectionDetail", "insert variant error: ${e.message}")
                // Removes the variant file whose row could not be saved, and counts it as an
                // error.
                v.delete()
                totalErrors++
            }
        }
        withContext(Dispatchers.Main) { AiGenerateProgress(activity, idx, items).run() }
    }
    withContext(Dispatchers.Main) { AiGenerateDone(progressBar, activity, totalGenerated, totalErrors).run() }
}
