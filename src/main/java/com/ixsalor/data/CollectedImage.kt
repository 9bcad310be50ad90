package com.ixsalor.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One file of a collection; fileName is its path inside the collection's folder. */
@Entity(tableName = "collected_images")
data class CollectedImage(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val collectionId: Long,
    val sourceUrl: String,
    val fileName: String,
    val fileSize: Long = 0,
    val used: Boolean = false,
    val coverUrl: String = ""
)
