/*
 * Starts AutomationForegroundService through its `start` helper and Robolectric's service
 * controller, then checks several things. The loops an account switches on run and update the
 * notification. A second start replaces the running automator. Concurrent starts build automators
 * one at a time. Stopping ends the automator and stores the day's stats. With no switches on, the
 * service still goes foreground before stopping itself. `starts` finds the threads running a start
 * command by their stack frames.
 */
package com.ixsalor.service

import android.app.Notification
import android.app.NotificationManager
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.app
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.automator.PinterestAutomator
import com.ixsalor.data.Account
import com.ixsalor.utils.LogManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.isActive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PinterestActionsStub
import stubs.PinterestStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class AutomationForegroundServiceTest {

    @Test
    fun startRunsTheSwitchedOnLoopsAndStopEndsThemAndSavesTheDay() {
        StubServer.start()
        PinterestStub.reset()
        PinterestActionsStub.reset()
        val cookies = "csrftoken=${PinterestStub.csrfToken()}; _pinterest_sess=${PinterestStub.addUser("me", 1)}"
        PinterestStub.addPin("p1", "cats", "https://i.pinimg.com/originals/1.jpg", "b")
        val account = TestSupport.activeAccount(Account(username = "me", cookies = cookies, targetKeywords = listOf("cats"),
            likeDelayMinSec = 0, likeDelayMaxSec = 0))

        // `start` only sends an intent, so the service is built from Robolectric's record of that
        // intent.
        AutomationForegroundService.start(app, account.copy(autoLike = true))
        val service = Robolectric.buildService(AutomationForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        assertTrue(AutomationForegroundService.isRunning())
        waitUntil { PinterestActionsStub.likedPins("me") == listOf("p1") }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil {
            // The foreground notification, id 1001, shows the like loop's latest log line.
            notifications.getNotification(1001)?.extras?.getCharSequence(Notification.EXTRA_TEXT)
                ?.startsWith("Лайки: новых пинов") == true
        }

        // A second start stops the running automator before the new one runs.
        val first = service.get().automator!!
        service.startCommand(0, 2)
        waitUntil { service.get().automator !== first }
        // The replaced automator's scope is cancelled.
        assertFalse(first.scope.isActive)

        // Two quick starts, both held where an automator is built (its LogManager takes STATS_LOCK):
        // only one of them builds an automator at a time.
        synchronized(LogManager.STATS_LOCK) {
            service.startCommand(0, 3).startCommand(0, 4)
            // Both start threads are blocked, but only one stack is inside PinterestAutomator's
            // constructor. The other waits before that point.
            waitUntil { starts().count { it.key.state == Thread.State.BLOCKED } == 2 }
            assertEquals(1, starts().values.count { stack -> stack.any { it.className == PinterestAutomator::class.java.name && it.methodName == "<init>" } })
        }
        // Once the lock is released, both start commands finish.
        waitUntil { starts().isEmpty() }

        val automator = service.get().automator!!
        AutomationForegroundService.stop(app)
        // `stop` sends a stop request for this service.
        assertEquals(AutomationForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        assertFalse(AutomationForegroundService.isRunning())
        assertFalse(automator.scope.isActive)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // The day's single like is stored after the stop.
        waitUntil { query { db.statsDao().getDailyStatsForDate(account.id, today) }?.likes == 1 }

        // With every switch off the service has nothing to run, yet it goes foreground before it stops.
        AutomationForegroundService.start(app, account)
        val idle = Robolectric.buildService(AutomationForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1).get()
        // The service posted a foreground notification and then stopped itself.
        assertTrue(shadowOf(idle).lastForegroundNotification != null && shadowOf(idle).isStoppedBySelf)
        assertFalse(AutomationForegroundService.isRunning())
    }

    /** The threads running a start command's coroutine, with their stacks. */
    private fun starts() = Thread.getAllStackTraces().filterValues { stack ->
        stack.any { it.className.startsWith(AutomationForegroundService::class.java.name + "\$onStartCommand") }
    }
}
