/*
 * Copies each picked uri into the collection folder under a generated name. It records the copy in
 * the database while the collection still exists, then shows the success count on the main thread
 * and reloads the list.
 */
package com.ixsalor.ui

import android.net.Uri
import android.widget.Toast
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.ImageCollectionDao
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CollectionDetailActivity.importImagesFromUris(uris: List<Uri>, dir: File, dao: ImageCollectionDao) {
    var imported = 0
    for (uri in uris) {
        try {
            val input = contentResolver.openInputStream(uri) ?: continue
            val mimeType = contentResolver.getType(uri) ?: ""
            // Video collections always get mp4. Otherwise the MIME type picks the extension, so
            // image/png gives png, and an unknown or missing type gives jpg.
            val ext = when {
                isVideoCollection -> "mp4"
                mimeType.contains("png") -> "png"; mimeType.contains("gif") -> "gif"
                mimeType.contains("webp") -> "webp"; else -> "jpg"
            }
            val prefix = if (isVideoCollection) "vid" else "img"
            // The imported counter keeps names distinct within one call when the clock repeats,
            // e.g. img_500_0.png then img_500_1.jpg.
            val fileName = "${prefix}_${System.currentTimeMillis()}_$imported.$ext"
            val destFile = File(dir, fileName)
            // use closes the input on failure too.
            input.use { FileOutputStream(destFile).use { output -> input.copyTo(output) } }
            if (dao.getCollectionById(collectionId, collectionAccountId) != null) {
                dao.insertImage(CollectedImage(0, collectionId, uri.toString(), fileName, destFile.length()))
            }
            imported++
        } catch (e: Exception) {
            // A failed uri is skipped and not counted
        }
    }
    withContext(Dispatchers.Main) {
        val label = if (isVideoCollection) "видео" else "изображений"
        Toast.makeText(this@importImagesFromUris, "Добавлено $imported $label из ${uris.size}", Toast.LENGTH_SHORT).show()
        loadImages()
    }
}
