/*
 * Robolectric tests of MainActivity as the app's hub. Its buttons open the other screens, and a
 * sign-in result reloads the active account. Start and stop drive AutomationForegroundService. The
 * counters and log list follow LogManager and FileLogger, and a published update raises a dialog
 * on open. nextStartedActivity and nextStoppedService pop Robolectric's queues, so each read
 * returns the intent from the action just before it. A test that changes the active account builds
 * a new activity so the screen loads that account.
 */
package com.ixsalor.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixsalor.service.AutomationForegroundService
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.data.Account
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.LogManager
import com.ixsalor.utils.LogType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import stubs.UpdateStub

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun stubs() { StubServer.start() }
    }

    /**
     * setup runs the activity through its lifecycle up to resumed.
     */
    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The lines the log list shows. */
    private fun MainActivity.logLines(): List<String> {
        // A 5000 pixel height lets the list bind more than a screen of rows, so lines near the end
        // are found.
        val list = findViewById<RecyclerView>(R.id.logsRecyclerView).apply { measure(0, 0); layout(0, 0, 1080, 5000) }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.logText).text.toString() }
    }

    @Test
    fun everyButtonReachesItsScreen() {
        val activity = open()
        val screens = mapOf(
            R.id.settingsLikeButton to LikeSettingsActivity::class.java,
            R.id.settingsFollowButton to FollowSettingsActivity::class.java,
            R.id.settingsUnfollowButton to UnfollowSettingsActivity::class.java,
            R.id.settingsScheduleButton to ScheduleSettingsActivity::class.java,
            R.id.statsCard to StatsDetailActivity::class.java,
            R.id.settingsAiButton to AiSettingsActivity::class.java,
            R.id.settingsPostButton to PostSettingsActivity::class.java,
            R.id.settingsStreamsButton to StreamListActivity::class.java,
            R.id.settingsCollectionsButton to CollectionListActivity::class.java,
            R.id.proxyTestButton to ProxyTestActivity::class.java,
            R.id.loginButton to AuthActivity::class.java,
        )
        // Each click's intent is read straight away, so a button that opened nothing fails on the
        // null from the empty queue.
        for ((button, screen) in screens) {
            activity.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun signInResultReloadsTheAccount() {
        val activity = open()
        val name = activity.findViewById<TextView>(R.id.connectedStatus)
        // The status shows the not-connected text first, so the sign-in result is what changes it.
        waitUntil { name.text == activity.getString(R.string.not_connected) }
        activity.findViewById<View>(R.id.loginButton).performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // The account becomes active before the result arrives; the screen loads it on RESULT_OK
        // with no data in the result.
        TestSupport.activeAccount(Account(username = "newcomer"))
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, null)
        waitUntil { name.text == "@newcomer" }
        assertEquals(activity.getString(R.string.authorization_success), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.switch_account), activity.findViewById<TextView>(R.id.loginButton).text)
    }

    @Test
    fun startPassesTheSwitchesToTheServiceAndStopEndsIt() {
        val activity = open()
        activity.findViewById<View>(R.id.startButton).performClick()
        // With no account, start only shows a toast and starts no service.
        assertEquals(activity.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity.application).nextStartedService)

        val account = TestSupport.activeAccount(Account(username = "runner"))
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { again.findViewById<TextView>(R.id.connectedStatus).text == "@runner" }
        again.findViewById<SwitchCompat>(R.id.switchAutoLike).isChecked = true
        again.findViewById<View>(R.id.startButton).performClick()
        val started = shadowOf(again.application).nextStartedService
        assertEquals(AutomationForegroundService::class.java.name, started.component!!.className)
        assertEquals(account.id, started.getLongExtra("account_id", 0))
        assertTrue(started.getBooleanExtra("auto_like", false))
        // The default of true means a false result proves auto_post was sent as false rather than
        // left out.
        assertFalse(started.getBooleanExtra("auto_post", true))

        again.findViewById<View>(R.id.stopButton).performClick()
        assertEquals(AutomationForegroundService::class.java.name, shadowOf(again.application).nextStoppedService.component!!.className)
        assertEquals(again.getString(R.string.idle), again.findViewById<TextView>(R.id.statusText).text)

        // The notification's stop: the service is still up when the screen resumes.
        AutomationForegroundService.isRunning = true
        // Opened with stop_automation while isRunning is set, the screen stops the service at once
        // and shows idle.
        val stopped = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("stop_automation", true)).setup().get()
        // The stop is read from again.application, the application both activities share.
        assertEquals(AutomationForegroundService::class.java.name, shadowOf(again.application).nextStoppedService.component!!.className)
        assertEquals(again.getString(R.string.idle), stopped.findViewById<TextView>(R.id.statusText).text)
    }

    @Test
    fun showsTheAccountCountersAndLogAndResetsTheCounters() {
        TestSupport.activeAccount(Account(username = "anna"))
        // One liked entry raises the total to at least 1, and the FileLogger line shows in the
        // list ending with its bracketed tag and text.
        LogManager(TestSupport.app).log("liked", LogType.LIKED)
        FileLogger.log("Test", "a line for the log")
        val activity = open()
        val name = activity.findViewById<TextView>(R.id.connectedStatus)
        waitUntil { name.text == "@anna" }
        assertTrue(activity.findViewById<TextView>(R.id.statsTotal).text.toString().toInt() >= 1)
        assertTrue(activity.logLines().any { it.endsWith("[Test] a line for the log") })

        activity.findViewById<View>(R.id.resetStatsButton).performClick()
        // The reset takes effect at once: the total reads 0 right after the click, with no wait.
        assertEquals("0", activity.findViewById<TextView>(R.id.statsTotal).text.toString())
        assertEquals(activity.getString(R.string.stats_reset_toast), ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.clearLogsButton).performClick()
        // Clearing the logs empties the list, again with no wait.
        assertEquals(emptyList<String>(), activity.logLines())
    }

    @Test
    fun opensWithTheUpdateDialogWhenANewerVersionIsOut() {
        // The stub publishes version name 1.3 with empty bytes, and the dialog title carries that
        // name.
        UpdateStub.publish(3, "1.3", "Новое", ByteArray(0))
        open()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Доступно обновление 1.3", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }
}
