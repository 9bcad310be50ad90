/*
 * Looks up the screen's collection by its id and account id.
 */
package com.ixsalor.ui

import com.ixsalor.data.ImageCollectionDao

suspend fun CollectionDetailActivity.loadCollection(dao: ImageCollectionDao) = dao.getCollectionById(collectionId, collectionAccountId)
