package com.ixsalor.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A folder of images or videos: found by keyword, taken from a page URL (sourcePageUrl), or
 * filled from the gallery only (neither set). Files lie in files/collections/<name>/.
 */
@Entity(tableName = "image_collections")
data class ImageCollection(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val accountId: Long,
    val name: String,
    val keyword: String = "",
    val type: String = CollectionType.PHOTO.value,
    val maxCount: Int = 100,
    val sourcePageUrl: String? = null,
    val strictRelevance: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)

enum class CollectionType(val value: String) {
    PHOTO("photo"),
    VIDEO("video")
}
