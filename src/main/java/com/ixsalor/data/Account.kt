package com.ixsalor.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "accounts")
data class Account(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val username: String = "",
    var cookies: String? = null,
    val accessToken: String? = null,
    val defaultBoardId: String? = null,
    val defaultBoardName: String? = null,
    val autoPost: Boolean = false,
    val autoLike: Boolean = false,
    val autoFollow: Boolean = false,
    val autoUnfollow: Boolean = false,
    val maxPostsPerDay: Int = 50,
    val maxLikesPerDay: Int = 50,
    val maxFollowsPerDay: Int = 15,
    val maxUnfollowsPerDay: Int = 50,
    val intervalMinutes: Int = 30,
    val targetKeywords: List<String> = emptyList(),
    val competitorUsers: List<String> = emptyList(),
    val targetBoards: List<String> = emptyList(),
    val targetUsers: List<String> = emptyList(),
    // ── Delay range between likes (seconds) ─────────────────────────────
    val likeDelayMinSec: Int = 2,
    val likeDelayMaxSec: Int = 5,
    // ── Delay range between follows (seconds) ───────────────────────────
    val followDelayMinSec: Int = 60,
    val followDelayMaxSec: Int = 180,
    // ── Batched unfollow settings ───────────────────────────────────────
    val unfollowPerBatch: Int = 8,
    val unfollowBatchIntervalMin: Int = 30,
    val unfollowBatchIntervalMax: Int = 60,
    val unfollowNonMutualOnly: Boolean = true,
    // ── Delay range between consecutive posts (minutes) ─────────────────
    val postDelayMinMin: Int = 45,
    val postDelayMaxMin: Int = 60,
    // ── Post text templating ────────────────────────────────────────────
    val postTitleTemplate: String = "",
    val postDescriptionTemplate: String = "",
    val postHashtags: List<String> = emptyList(),
    val postHashtagCount: Int = 5,
    // ── Destination URL templating ──────────────────────────────────────
    val postDestinationUrlTemplate: String = "",
    // ── Image posting ───────────────────────────────────────────────────
    val imageSources: List<ImageSource> = emptyList(),
    val deleteUsedImages: Boolean = false,
    val scheduleEnabled: Boolean = false,
    val scheduleStartHour: Int = 8,
    val scheduleEndHour: Int = 22,
    val scheduleDays: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7),
    val isActive: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val pinterestUserId: Long? = null,
    val globalPostsLimit: Int = 250,
    val delegateIntervals: Boolean = false
)
