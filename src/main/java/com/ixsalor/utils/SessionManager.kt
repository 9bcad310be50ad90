/*
 * Stores the login session and per-account automation settings in SharedPreferences, which are
 * encrypted with a master key when that works and kept in a plain file otherwise. Session fields
 * and the automation flags use fixed keys. Settings keys have the current username appended, so
 * each account keeps its own values. Every read and write catches exceptions: reads fall back to a
 * default, and writes log the error and drop the change. currentUsername starts from the stored
 * username, and saveSession and clearSession move it, which changes which account's settings the
 * getters see.
 */
package com.ixsalor.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.ixsalor.data.Converters

class SessionManager(context: Context) {

    private val gson = Gson()
    private val converters = Converters()  // Parses JSON string lists

    /**
     * If encrypted storage cannot be built, a separate plain file is used, so values saved under
     * encryption cannot be read through the fallback.
     */
    private val prefs: SharedPreferences = try {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "ixsalor_secure_prefs",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        Log.e("SessionManager", "EncryptedSharedPreferences failed: ${e.message}")
        // Falls back to plain prefs when encryption fails
        context.getSharedPreferences("ixsalor_fallback_prefs", Context.MODE_PRIVATE)
    }

    // In-memory cache of current username for key naming
    var currentUsername: String? = getUsername()

    /**
     * Builds per-account keys: "max_posts" for account "user1" becomes "max_posts_user1", and with
     * no username it becomes "max_posts_default".
     */
    private fun key(name: String): String {
        val u = currentUsername ?: "default"
        return "${name}_$u"
    }

    // ── Sesi ──────────────────────────────────────────────────────────────────

    fun saveSession(cookies: String, username: String) {
        // Set before writing, so later settings calls use the new account's keys even if the write
        // below fails.
        currentUsername = username
        try {
            prefs.edit().apply {
                putString("pinterest_cookies",  cookies)
                // Kept under a fixed key; getUsername reads it back, and LogManager takes its
                // username from there.
                putString("pinterest_username", username)
                putLong("session_timestamp", System.currentTimeMillis())
                apply()
            }
        } catch (e: Exception) {
            Log.e("SessionManager", "saveSession error: ${e.message}")
        }
    }

    /**
     * Returns null both when no cookies were saved and when the read throws.
     */
    fun getCookies(): String? = try {
        prefs.getString("pinterest_cookies", null)
    } catch (e: Exception) {
        Log.e("SessionManager", "getCookies error: ${e.message}")
        null
    }

    fun getUsername(): String? = try {
        prefs.getString("pinterest_username", null)
    } catch (e: Exception) {
        Log.e("SessionManager", "getUsername error: ${e.message}")
        null
    }

    /**
     * Removes the session and the automation flags, but leaves the per-account settings keys in
     * place.
     */
    fun clearSession() {
        try {
            prefs.edit().apply {
                remove("pinterest_cookies")
                remove("pinterest_username")
                remove("session_timestamp")
                remove("current_account")
                remove("automation_running")
                remove("automation_username")
                apply()
            }
            // Reached only if the edit did not throw, so a failed clear keeps the cached username.
            currentUsername = null
        } catch (e: Exception) {
            Log.e("SessionManager", "clearSession error: ${e.message}")
        }
    }

    // ── Pengaturan (per-akun) ─────────────────────────────────────────────────

    fun saveSettings(
        autoPost:            Boolean = false,
        autoFollow:          Boolean = false,
        autoUnfollow:        Boolean = false,
        maxPosts:            Int = 10,
        maxFollows:          Int = 15,
        maxUnfollows:        Int = 30,
        interval:            Int = 30,
        keywords:            List<String> = emptyList(),
        competitorUsers:     List<String> = emptyList(),
        unfollowPerBatch:    Int = 12,
        unfollowBatchIntervalMin: Int = 1,
        unfollowBatchIntervalMax: Int = 5,
        unfollowNonMutualOnly: Boolean = true
    ) {
        // Writes all thirteen values in one edit, so any argument the caller leaves out is saved
        // as its default. For example, maxFollows is saved as 15 even though getMaxFollows returns
        // 50 when nothing was ever saved.
        try {
            prefs.edit().apply {
                putBoolean(key("auto_post"),    autoPost)
                putBoolean(key("auto_follow"),  autoFollow)
                putBoolean(key("auto_unfollow"), autoUnfollow)
                putInt(key("max_posts"),        maxPosts)
                putInt(key("max_follows"),      maxFollows)
                putInt(key("max_unfollows"),    maxUnfollows)
                putInt(key("interval_minutes"), interval)
                // Lists are stored as strings made by Converters, and getKeywords and
                // getCompetitorUsers turn them back into lists.
                putString(key("target_keywords"),    converters.fromStringList(keywords))
                putString(key("competitor_users"),   converters.fromStringList(competitorUsers))
                putInt(key("unfollow_per_batch"), unfollowPerBatch)
                putInt(key("unfollow_batch_interval_min"), unfollowBatchIntervalMin)
                putInt(key("unfollow_batch_interval_max"), unfollowBatchIntervalMax)
                putBoolean(key("unfollow_non_mutual_only"), unfollowNonMutualOnly)
                apply()
            }
        } catch (e: Exception) {
            Log.e("SessionManager", "saveSettings error: ${e.message}")
        }
    }

    fun getAutoPost(): Boolean = try { prefs.getBoolean(key("auto_post"), false) } catch (_: Exception) { false }
    fun getAutoFollow(): Boolean = try { prefs.getBoolean(key("auto_follow"), false) } catch (_: Exception) { false }
    fun getAutoUnfollow(): Boolean = try { prefs.getBoolean(key("auto_unfollow"), false) } catch (_: Exception) { false }
    /**
     * These defaults apply only when the key was never written for this account.
     */
    fun getMaxFollows(): Int = try { prefs.getInt(key("max_follows"), 50) } catch (_: Exception) { 50 }
    fun getMaxUnfollows(): Int = try { prefs.getInt(key("max_unfollows"), 50) } catch (_: Exception) { 50 }
    /**
     * Reads max_likes, which saveSettings does not write, so it returns 50 unless that key was set
     * in some other way.
     */
    fun getMaxLikes(): Int = try { prefs.getInt(key("max_likes"), 50) } catch (_: Exception) { 50 }

    fun getKeywords(): List<String> = try {
        // A missing value becomes "[]", which gives an empty list; a parse failure also gives an
        // empty list.
        converters.toStringList(prefs.getString(key("target_keywords"), "[]") ?: "[]")
    } catch (_: Exception) { emptyList() }

    fun getCompetitorUsers(): List<String> = try {
        converters.toStringList(prefs.getString(key("competitor_users"), "[]") ?: "[]")
    } catch (_: Exception) { emptyList() }

    /**
     * With nothing saved, batches default to 8 with a 30 to 60 interval, which differs from
     * saveSettings' defaults of 12 and 1 to 5.
     */
    fun getUnfollowPerBatch(): Int = try { prefs.getInt(key("unfollow_per_batch"), 8) } catch (_: Exception) { 8 }
    fun getUnfollowBatchIntervalMin(): Int = try { prefs.getInt(key("unfollow_batch_interval_min"), 30) } catch (_: Exception) { 30 }
    fun getUnfollowBatchIntervalMax(): Int = try { prefs.getInt(key("unfollow_batch_interval_max"), 60) } catch (_: Exception) { 60 }
    fun getUnfollowNonMutualOnly(): Boolean = try { prefs.getBoolean(key("unfollow_non_mutual_only"), true) } catch (_: Exception) { true }
    /** Written on their own, so the other screens' saveSettings calls leave them as they are. */
    fun saveUnfollowDelays(min: Int, max: Int) {
        // Both bounds are written in one per-account edit; the order of min and max is not
        // checked.
        try { prefs.edit().putInt(key("unfollow_delay_min"), min).putInt(key("unfollow_delay_max"), max).apply() }
        catch (e: Exception) { Log.e("SessionManager", "saveUnfollowDelays error: ${e.message}") }
    }
    /**
     * With nothing saved, the range is 30 to 90.
     */
    fun getUnfollowDelayMin(): Int = try { prefs.getInt(key("unfollow_delay_min"), 30) } catch (_: Exception) { 30 }
    fun getUnfollowDelayMax(): Int = try { prefs.getInt(key("unfollow_delay_max"), 90) } catch (_: Exception) { 90 }

    fun saveAutomationRunning(running: Boolean) {
        // Uses a fixed key, so this flag is shared by all accounts, and clearSession removes it.
        try { prefs.edit().putBoolean("automation_running", running).apply() } 
        catch (e: Exception) { Log.e("SessionManager", "saveAutomationRunning error: ${e.message}") }
    }
    fun getAutomationRunning(): Boolean = try { prefs.getBoolean("automation_running", false) } catch (_: Exception) { false }

    fun saveAutomationUsername(username: String) {
        // Records which account the automation runs for, separately from currentUsername, and
        // clearSession removes it.
        try { prefs.edit().putString("automation_username", username).apply() } 
        catch (e: Exception) { Log.e("SessionManager", "saveAutomationUsername error: ${e.message}") }
    }
    fun getAutomationUsername(): String? = try { prefs.getString("automation_username", null) } catch (_: Exception) { null }
}
