/*
 * Declares Room suspend queries over the tasks table: reads by type, status, account or id, insert
 * and update, marking a row completed, pruning old rows and counting pending ones. Pending is
 * matched as the literal string 'pending', the same default Task sets.
 */
package com.ixsalor.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TaskDao {
    /**
     * Returns the newest rows first, so the default limit of 50 yields the 50 most recent tasks of
     * that type.
     */
    @Query("SELECT * FROM tasks WHERE type = :type ORDER BY createdAt DESC LIMIT :limit")
    suspend fun getTasksByType(type: TaskType, limit: Int = 50): List<Task>

    @Query("SELECT * FROM tasks WHERE status = 'pending'")
    suspend fun getPendingTasks(): List<Task>

    @Query("SELECT * FROM tasks WHERE accountId = :accountId")
    suspend fun getTasksByAccount(accountId: Long): List<Task>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getTaskById(id: Long): Task?

    @Insert
    suspend fun insertTask(task: Task)

    @Update
    suspend fun updateTask(task: Task)

    /**
     * Sets only status, result and completedAt, so errorMessage and the other columns keep their
     * values; an unknown id changes no row.
     */
    @Query("UPDATE tasks SET status = 'completed', result = :result, completedAt = :completedAt WHERE id = :id")
    suspend fun completeTask(id: Long, result: String, completedAt: Long = System.currentTimeMillis())

    /**
     * Deletes rows of any status whose createdAt is strictly before cutoff, e.g. now minus seven
     * days keeps the last week.
     */
    @Query("DELETE FROM tasks WHERE createdAt < :cutoff")
    suspend fun deleteOldTasks(cutoff: Long)

    @Query("SELECT COUNT(*) FROM tasks WHERE status = 'pending'")
    suspend fun getPendingCount(): Int
}
