package com.ixsalor.data

import androidx.room.Entity

/** One account's counts for one day (date is yyyy-MM-dd). */
@Entity(tableName = "account_daily_stats", primaryKeys = ["accountId", "date"])
data class AccountDailyStats(
    val accountId: Long,
    val date: String,
    val posts: Int = 0,
    val likes: Int = 0,
    val follows: Int = 0,
    val unfollows: Int = 0,
    val errors: Int = 0
)

/** Posts made to one board on one day. */
@Entity(tableName = "post_board_stats", primaryKeys = ["accountId", "date", "boardName"])
data class PostBoardStats(
    val accountId: Long,
    val date: String,
    val boardName: String,
    val count: Int
)
