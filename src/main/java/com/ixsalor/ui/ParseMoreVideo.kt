package com.ixsalor.ui

import android.widget.ProgressBar

import com.ixsalor.automator.VideoParser
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.ImageCollectionDao
import com.ixsalor.utils.FileLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs in a coroutine; every UI update is switched to the main thread.
 */
suspend fun parseMoreVideo(dao: ImageCollectionDao, activity: CollectionDetailActivity, progressBar: ProgressBar) {
    try {
        // An unknown collection returns without touching the UI.
        val collection = dao.getCollectionById(activity.collectionId, activity.collectionAccountId) ?: return
        val keyword = collection.keyword
        val maxCount = collection.maxCount
        val existingCount = dao.getImageCount(activity.collectionId)
        // Only URLs stored before this run, so already collected videos are skipped.
        val existingUrls = dao.getImagesByCollection(activity.collectionId).map { it.sourceUrl }.toSet()

        // The limit is already reached, so it reports done without parsing.
        if (existingCount >= maxCount) {
            withContext(Dispatchers.Main) {
                ParseMoreVideoDone(progressBar, activity, existingCount, maxCount).run()
            }
            return
        }

        val parser = VideoParser()
        val videos = parser.parseByKeyword(activity, keyword, maxCount)

        var added = 0
        for (v in videos) {
            // Stop once the added count plus the current stored count reaches the limit
            val current = existingCount + added
            if (current >= maxCount) break
            if (v.videoUrl in existingUrls) continue

            // File name built from the keyword hash (high bits) and the video URL's hash (low bits),
            // so a later run's new videos never take an earlier run's names
            val hash = keyword.hashCode().toLong().shl(32) or (v.videoUrl.hashCode().toLong() and 0xFFFFFFFFL)
            // Keyword hash 1 and URL hash 2 give 4294967298, named "video_4294967298.mp4"; a
            // negative hash adds an "n" prefix.
            val name = "video_${if (hash < 0L) "n" else ""}${Math.abs(hash)}.mp4"
            val img = CollectedImage(
                collectionId = activity.collectionId,
                sourceUrl = v.videoUrl,
                fileName = name,
                coverUrl = v.coverUrl
            )
            dao.insertImage(img)
            added++
        }

        FileLogger.log("CollectionDetail", "parseMoreVideo: added $added videos for keyword=$keyword")
        withContext(Dispatchers.Main) {
            ParseMoreVideoAdded(progressBar, activity, added).run()
        }
    } catch (e: Exception) {
        // Rows inserted before a failure stay in the collection.
        withContext(Dispatchers.Main) {
            ParseMoreVideoFailed(progressBar, activity, e).run()
        }
    }
}
