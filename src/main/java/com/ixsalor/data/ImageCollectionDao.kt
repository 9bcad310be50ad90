/*
 * Room DAO for collections and their image rows. Collections are listed and fetched per account,
 * newest first. Image rows are counted, filtered by their used flag, marked used, or deleted by id
 * or by whole collection. CollectionListActivity deletes a collection's image rows before the
 * collection row itself.
 */
package com.ixsalor.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ImageCollectionDao {
    @Query("SELECT * FROM image_collections WHERE accountId = :accountId ORDER BY createdAt DESC")
    suspend fun getCollections(accountId: Long): List<ImageCollection>

    /**
     * The account id is part of the filter, so an id that belongs to another account returns null.
     */
    @Query("SELECT * FROM image_collections WHERE id = :id AND accountId = :accountId LIMIT 1")
    suspend fun getCollectionById(id: Long, accountId: Long): ImageCollection?

    @Insert
    suspend fun insertCollection(collection: ImageCollection): Long

    @Delete
    suspend fun deleteCollection(collection: ImageCollection)

    @Query("SELECT * FROM collected_images WHERE collectionId = :collectionId")
    suspend fun getImagesByCollection(collectionId: Long): List<CollectedImage>

    @Query("SELECT * FROM collected_images WHERE collectionId = :collectionId AND used = 1")
    suspend fun getUsedImages(collectionId: Long): List<CollectedImage>

    @Query("SELECT * FROM collected_images WHERE collectionId = :collectionId AND used = 0")
    suspend fun getUnusedImages(collectionId: Long): List<CollectedImage>

    @Query("SELECT COUNT(*) FROM collected_images WHERE collectionId = :collectionId")
    suspend fun getImageCount(collectionId: Long): Int

    @Insert
    suspend fun insertImage(image: CollectedImage): Long

    /**
     * Only the flag flips and the row stays, so getImageCount and getImagesByCollection still
     * include used images.
     */
    @Query("UPDATE collected_images SET used = 1 WHERE id = :id")
    suspend fun markImageUsed(id: Long)

    /**
     * An empty id list matches no rows and deletes nothing.
     */
    @Query("DELETE FROM collected_images WHERE id IN (:ids)")
    suspend fun deleteImagesByIds(ids: List<Long>)

    @Query("DELETE FROM collected_images WHERE collectionId = :collectionId")
    suspend fun deleteImagesByCollection(collectionId: Long)
}
