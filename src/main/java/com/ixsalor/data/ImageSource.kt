package com.ixsalor.data

/** One image collection that posts take their images from. */
data class ImageSource(
    val collectionId: Long,
    val name: String
)
