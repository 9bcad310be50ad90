package com.ixsalor.data

/** Implemented by the kept AutomationStreamDao_Impl; the SQL of each method stands there. */
interface AutomationStreamDao {
    suspend fun insertStream(stream: AutomationStream): Long
    suspend fun deleteStream(stream: AutomationStream)
    suspend fun updateStream(stream: AutomationStream)
    suspend fun deleteAllForAccount(accountId: Long)
    suspend fun getStreams(accountId: Long): List<AutomationStream>
    suspend fun getEnabledStreams(accountId: Long): List<AutomationStream>
    suspend fun getStreamById(id: Long): AutomationStream?
    suspend fun getStreamBySlot(accountId: Long, slot: Int): AutomationStream?
}
