package com.ixsalor.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A posting stream of an account: its own boards, texts, image sources, pace and schedule. */
@Entity(tableName = "automation_streams")
data class AutomationStream(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val accountId: Long,
    val slotIndex: Int = 0,
    val name: String = "",
    val enabled: Boolean = true,
    val targetBoards: List<String> = emptyList(),
    val postTitleTemplate: String = "",
    val postDescriptionTemplate: String = "",
    val postHashtags: List<String> = emptyList(),
    val postHashtagCount: Int = 5,
    val postDestinationUrlTemplate: String = "",
    val imageSources: List<ImageSource> = emptyList(),
    val postDelayMinMin: Int = 45,
    val postDelayMaxMin: Int = 60,
    val maxPostsPerDay: Int = 50,
    val deleteUsedImages: Boolean = false,
    val scheduleEnabled: Boolean = false,
    val scheduleStartHour: Int = 8,
    val scheduleEndHour: Int = 22,
    val scheduleDays: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7),
    val createdAt: Long = System.currentTimeMillis(),
    val delegateApplied: Boolean = false
)
