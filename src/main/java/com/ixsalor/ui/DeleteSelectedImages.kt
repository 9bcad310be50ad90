/*
 * Deletes each named file in the collection's folder, then the matching database rows. On the main
 * thread it then leaves selection mode, refreshes the selection UI and reloads the list.
 */
package com.ixsalor.ui

import android.widget.Toast
import com.ixsalor.data.ImageCollectionDao
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CollectionDetailActivity.deleteSelectedImages(filesToDelete: List<String>, dao: ImageCollectionDao, idsToDelete: List<Long>) {
    val dir = File(filesDir, "collections/$collectionName")
    filesToDelete.forEach { File(dir, it).delete() }
    dao.deleteImagesByIds(idsToDelete)
    withContext(Dispatchers.Main) {
        adapter.clearSelection()
        isSelectionMode = false
        adapter.isSelectionMode = false
        updateSelectionUI()
        loadImages()
        val delLabel = if (isVideoCollection) "видео" else "изобр."
        // The count comes from idsToDelete, not from how many files were actually removed.
        Toast.makeText(this@deleteSelectedImages, "Удалено ${idsToDelete.size} $delLabel", Toast.LENGTH_SHORT).show()
    }
}
