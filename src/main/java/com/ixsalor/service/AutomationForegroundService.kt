/*
 * Runs Pinterest automation for one account as a foreground service. start() packs the account id
 * and four toggles into an intent. onStartCommand posts the notification, checks the extras, takes
 * a wake lock, then loads the account on a background coroutine and starts a PinterestAutomator
 * with the intent's toggles. The automator's log and task callbacks rewrite the notification.
 * onDestroy saves stats, stops the automator, releases the lock and cancels the scope.
 */
package com.ixsalor.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat

import com.ixsalor.PinPilotApp
import com.ixsalor.automator.PinterestAutomator
import com.ixsalor.data.Account
import com.ixsalor.ui.MainActivity
import com.ixsalor.utils.FileLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AutomationForegroundService : Service() {

    /**
     * The SupervisorJob keeps one failed coroutine from cancelling the scope for later starts;
     * onDestroy cancels it.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Replaced on each start under a lock on the service; stats are saved before the old one is
     * stopped.
     */
    var automator: PinterestAutomator? = null
    var wakeLock: PowerManager.WakeLock? = null

    companion object {
        private const val CHANNEL_ID = "ixsalor_automation_channel"
        private const val NOTIFICATION_ID = 1001

        /**
         * Read from other threads, so it is volatile. onStartCommand sets it only once the toggle
         * checks pass; stop() and onDestroy clear it.
         */
        @JvmField
        @Volatile
        var isRunning = false

        /**
         * The toggles travel as extras and override the stored account's toggles once the service
         * reloads the account by id.
         */
        fun start(context: Context, account: Account) {
            val intent = Intent(context, AutomationForegroundService::class.java).apply {
                putExtra("account_id", account.id)
                putExtra("auto_post", account.autoPost)
                putExtra("auto_follow", account.autoFollow)
                putExtra("auto_unfollow", account.autoUnfollow)
                putExtra("auto_like", account.autoLike)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            // Cleared at once, so a screen resumed before onDestroy shows the automation stopped.
            isRunning = false
            context.stopService(Intent(context, AutomationForegroundService::class.java))
        }

        fun isRunning(): Boolean = isRunning
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent ends handling before startForeground and before any state changes.
        if (intent == null) return START_NOT_STICKY
        // After startForegroundService on O and above, startForeground must be called promptly,
        // even when a check below stops the service, so it runs first.
        val notification = buildNotification("Автоматизация запущена")
        startForeground(NOTIFICATION_ID, notification)

        val accountId = intent.getLongExtra("account_id", 0L)
        // An id of 0 is the getLongExtra default, so it means the extra was absent.
        if (accountId == 0L) {
            stopSelf()
            return START_NOT_STICKY
        }
        val autoPost = intent.getBooleanExtra("auto_post", false)
        val autoFollow = intent.getBooleanExtra("auto_follow", false)
        val autoUnfollow = intent.getBooleanExtra("auto_unfollow", false)
        val autoLike = intent.getBooleanExtra("auto_like", false)

        // With every toggle off there is nothing to run, so the service stops.
        if (!autoPost && !autoFollow && !autoUnfollow && !autoLike) {
            FileLogger.log("AutomationService", "No automation toggles from intent, stopping")
            stopSelf()
            return START_NOT_STICKY
        }

        isRunning = true
        acquireWakeLock()

        scope.launch {
            val app = application as PinPilotApp
            // Runs on Dispatchers.IO, off the main thread.
            val account = app.database.accountDao().getAccountById(accountId)
            if (account == null) {
                FileLogger.log("AutomationService", "Account $accountId not found in DB")
                // stopSelf leads to onDestroy, which clears isRunning and releases the wake lock
                // taken above.
                stopSelf()
                return@launch
            }

            // Only the four toggles come from the intent; every other field keeps its stored
            // value.
            val effectiveAccount = account.copy(
                autoPost = autoPost,
                autoLike = autoLike,
                autoFollow = autoFollow,
                autoUnfollow = autoUnfollow
            )

            FileLogger.log("AutomationService", "Account loaded: competitorUsers=${effectiveAccount.competitorUsers}")

            // A second start replaces the running automator, as onDestroy ends it; the lock keeps two
            // quick starts from both reading the old one and leaving one of their automators running.
            synchronized(this@AutomationForegroundService) {
                automator?.saveStats()
                automator?.stop()
                automator = PinterestAutomator(
                    context = this@AutomationForegroundService,
                    account = effectiveAccount,
                    onLog = { message ->
                        updateNotification(message)
                        FileLogger.log("AutomationService", message)
                    },
                    onTaskComplete = { _, success, details ->
                        val title = if (success) "✅ $details" else "❌ $details"
                        updateNotification(title)
                        automator?.saveStats()
                        FileLogger.log("AutomationService", "Task complete: $success - $details")
                    }
                )
                automator?.start()
            }
        }

        // START_STICKY lets the system recreate the service; the recreated start has a null intent
        // and returns at the first check.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Failure is logged and swallowed, so automation still runs without a wake lock.
     */
    fun acquireWakeLock() {
        try {
            // A start while running holds a lock already; it is released before the new one.
            releaseWakeLock()
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "PinPilot:AutomationWakeLock"
            ).apply {
                // Not reference-counted, so one release frees it however many times acquire ran.
                setReferenceCounted(false)
                // The timeout is 10 × 60 × 60 × 1000 = 36,000,000 ms, which is 10 hours. After
                // that the lock lapses even if automation continues.
                acquire(10 * 60 * 60 * 1000L)
            }
        } catch (e: Exception) {
            FileLogger.log("AutomationService", "WakeLock acquire failed: ${e.message}")
        }
    }

    fun releaseWakeLock() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
            FileLogger.log("AutomationService", "WakeLock release failed: ${e.message}")
        }
        // Cleared even when release threw, so the next acquire starts fresh.
        wakeLock = null
    }

    override fun onDestroy() {
        isRunning = false
        releaseWakeLock()
        // Stats are saved before stop() so the automator's state is still intact when written.
        automator?.saveStats()
        automator?.stop()
        automator = null
        // Cancelling the scope also cancels a start coroutine still loading the account.
        scope.cancel()
        super.onDestroy()
    }

    fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "PinPilot Automation",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Фоновая автоматизация Pinterest"
        }
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }

    fun buildNotification(text: String): Notification {
        // Request codes 0 and 1 keep the two PendingIntents distinct. Extras do not tell
        // PendingIntents apart, so with one shared code FLAG_UPDATE_CURRENT would let the stop
        // extra overwrite the open intent.
        val openIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val stopIntent = PendingIntent.getActivity(
            this,
            1,
            Intent(this, MainActivity::class.java).apply {
                putExtra("stop_automation", true)
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity on top gets the stop
                // request through onNewIntent instead of a new instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("PinPilot")
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .setContentIntent(openIntent)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Остановить", stopIntent)
            .build()
    }

    /**
     * Reposting under NOTIFICATION_ID replaces the foreground notification in place. The text
     * comes from automator callbacks on its threads.
     */
    fun updateNotification(text: String) {
        val notification = buildNotification(text)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, notification)
    }
}
