/*
 * Reads and writes per-day account counters and per-board post counts. There is no increment
 * query, so a count changes only by saving a whole row.
 */
package com.ixsalor.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface StatsDao {
    @Query("SELECT * FROM account_daily_stats WHERE accountId = :accountId ORDER BY date DESC")
    suspend fun getDailyStats(accountId: Long): List<AccountDailyStats>

    @Query("SELECT * FROM post_board_stats WHERE accountId = :accountId")
    suspend fun getAllBoardStats(accountId: Long): List<PostBoardStats>

    @Query("SELECT * FROM account_daily_stats WHERE accountId = :accountId AND date = :date")
    suspend fun getDailyStatsForDate(accountId: Long, date: String): AccountDailyStats?

    @Query("SELECT * FROM post_board_stats WHERE accountId = :accountId AND date = :date")
    suspend fun getBoardStatsForDate(accountId: Long, date: String): List<PostBoardStats>

    /**
     * REPLACE overwrites the row with the same accountId and date, so a save must carry all five
     * counters, not only the one that changed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveDailyStats(stats: AccountDailyStats)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveBoardStats(stats: PostBoardStats)
}
