/*
 * Keeps a per-instance list of timestamped log entries and one set of counters shared by every
 * instance, and saves the counters as JSON in SharedPreferences. log adds an entry, increments the
 * counter for the liked, posted, followed, unfollowed and error types, passes error messages to
 * FileLogger as well, and trims the list. Counters are loaded once per process by the first
 * instance given a context, then merged with older per-username preference files. Counter changes
 * go through STATS_LOCK and are saved right away; an instance with no context changes them only in
 * memory.
 */
package com.ixsalor.utils

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

class LogManager(private val context: Context? = null) {

    /** Every thread can log at once without a race */
    private val logs = CopyOnWriteArrayList<LogEntry>()
    /**
     * Produces a time-only stamp such as "14:05:09"; the date is not recorded.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.getDefault())
    private val gson = Gson()

    init {
        // The shared username is looked up once; if there is no context or the lookup throws, it
        // stays null, so a later instance with a context tries again.
        if (currentUsername == null) {
            currentUsername = context?.let { ctx ->
                try {
                    SessionManager(ctx).getUsername()
                } catch (e: Exception) {
                    null
                }
            }
        }
        // Only the first instance with a context loads from prefs, so later instances cannot
        // overwrite counts already in memory. An instance without a context leaves the flag unset,
        // so the next one with a context still loads.
        synchronized(STATS_LOCK) {
            if (!statsLoaded && context != null) {
                statsLoaded = true
                loadStats()
            }
        }
    }

    fun log(message: String, type: LogType) {
        // Each entry takes its timestamp when it is logged, so entries appear in call order on a
        // single thread.
        val timestamp = dateFormat.format(LocalTime.now())
        logs.add(LogEntry(timestamp = timestamp, message = message, type = type))

        when (type) {
            LogType.LIKED    -> incrementStat { it.likes++ }
            LogType.POSTED   -> incrementStat { it.posts++ }
            LogType.FOLLOWED -> incrementStat { it.follows++ }
            LogType.UNFOLLOWED -> incrementStat { it.unfollows++ }
            LogType.ERROR    -> {
                incrementStat { it.errors++ }
                FileLogger.logError("Automator", message)
            }
            else -> {}
        }

        // Each call removes at most one oldest entry, so with one thread logging the list holds at
        // most 1000 entries, and entry 1001 pushes out the first.
        if (logs.size > 1000) {
            logs.removeAt(0)
        }
    }

    /**
     * Holds the lock across both the change and the save, so the JSON written matches the counters
     * after this increment; saveStats takes the same lock again, which JVM monitors allow.
     */
    private fun incrementStat(block: (AutomationStats) -> Unit) {
        synchronized(STATS_LOCK) {
            block(sharedStats)
            saveStats()
        }
    }

    private fun prefsKey(): String = "ixsalor_stats"

    private fun saveStats() {
        val ctx = context ?: return
        synchronized(STATS_LOCK) {
            val prefs = ctx.getSharedPreferences(prefsKey(), Context.MODE_PRIVATE)
            // apply writes asynchronously, and every increment rewrites the whole JSON object.
            prefs.edit().putString("stats", gson.toJson(sharedStats)).apply()
        }
    }

    private fun loadStats() {
        val ctx = context ?: return
        val prefs = ctx.getSharedPreferences(prefsKey(), Context.MODE_PRIVATE)
        // A missing key or bad JSON leaves the counters as they are, which is zero on the first
        // load.
        prefs.getString("stats", null)?.let { json ->
            try {
                val saved = gson.fromJson(json, AutomationStats::class.java)
                sharedStats.likes = saved.likes
                sharedStats.posts = saved.posts
                sharedStats.follows = saved.follows
                sharedStats.unfollows = saved.unfollows
                sharedStats.errors = saved.errors
            } catch (_: Exception) {}
        }
        // Runs after the shared key is read, so legacy values are merged on top of it.
        migrateLegacyStats(ctx)
    }

    /** Migrates stats from the old per-username prefs to the shared key. */
    private fun migrateLegacyStats(ctx: Context) {
        try {
            val prefsDir = File(ctx.applicationInfo.dataDir, "shared_prefs")
            if (!prefsDir.isDirectory) return
            // Matches names like "ixsalor_stats_<suffix>.xml" but not the shared
            // "ixsalor_stats.xml"; listFiles gives null on an I/O error, which ends the migration.
            val legacy = prefsDir.listFiles { f ->
                f.name.startsWith("ixsalor_stats_") && f.name.endsWith(".xml")
            } ?: return
            if (legacy.isEmpty()) return
            legacy.forEach { file ->
                val name = file.name.removeSuffix(".xml")
                val old = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)
                old.getString("stats", null)?.let { json ->
                    try {
                        val saved = gson.fromJson(json, AutomationStats::class.java)
                        // Takes the larger value rather than the sum: shared likes of 40 and
                        // legacy files with 10 and 30 leave likes at 40.
                        sharedStats.likes = maxOf(sharedStats.likes, saved.likes)
                        sharedStats.posts = maxOf(sharedStats.posts, saved.posts)
                        sharedStats.follows = maxOf(sharedStats.follows, saved.follows)
                        sharedStats.unfollows = maxOf(sharedStats.unfollows, saved.unfollows)
                        sharedStats.errors = maxOf(sharedStats.errors, saved.errors)
                    } catch (_: Exception) {}
                }
            }
            // Saves only when at least one counter is non-zero after merging.
            if (sharedStats.total() > 0) saveStats()
        } catch (_: Exception) {}
    }

    /**
     * Zeroes every counter under the lock, so no increment can interleave, then saves the zeros.
     */
    fun resetStats() {
        synchronized(STATS_LOCK) {
            sharedStats.likes = 0
            sharedStats.posts = 0
            sharedStats.follows = 0
            sharedStats.unfollows = 0
            sharedStats.errors = 0
            saveStats()
        }
    }

    /**
     * Clears only this instance's entries but resets the counters shared by all instances.
     */
    fun clearLogs() {
        logs.clear()
        resetStats()
    }

    companion object {
        val STATS_LOCK = Any()
        /**
         * Process-wide flag guarded by STATS_LOCK; it is set only by an instance that has a
         * context.
         */
        private var statsLoaded = false
        /**
         * One object that every instance reads and changes; code outside this class should hold
         * STATS_LOCK while touching it.
         */
        val sharedStats = AutomationStats()
        var currentUsername: String? = null
    }
}
