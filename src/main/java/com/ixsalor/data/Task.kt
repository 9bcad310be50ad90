/*
 * Defines the Room row stored in the tasks table. Each row is one unit of work tied to an account,
 * and carries its status, target, generated pin content, schedule and timestamps.
 */
package com.ixsalor.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign a new key on insert. Status starts as pending, and createdAt is read
 * from the clock when the object is built, so a copy() keeps the original time.
 */
@Entity(tableName = "tasks")
data class Task(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    // Task type
    val type: TaskType,

    // Account reference
    val accountId: Long,

    // Task status
    val status: String = "pending",

    // Content
    val targetId: String? = null,
    val targetTitle: String? = null,
    val targetUrl: String? = null,

    // Task data
    val result: String? = null,
    val errorMessage: String? = null,
    val retryCount: Int = 0,

    // Generated pin content
    val imagePath: String? = null,
    val generatedTitle: String? = null,
    val generatedDescription: String? = null,
    val generatedHashtags: String? = null,
    val destinationUrl: String? = null,
    val boardId: String? = null,

    // Schedule
    val scheduledAt: Long? = null,

    // Timestamps
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null
)
