/*
 * Opens the like, follow, unfollow and schedule settings screens under Robolectric for an active
 * account from TestSupport. It fills their inputs and checks what saving writes to the account
 * row; for likes and follows it also checks SessionManager. The screens load asynchronously, so
 * each test waits for a known value before typing, and waits for the activity to finish after
 * saving before it reads the row. One test has no account and checks that the like screen falls
 * back to SessionManager's values.
 */
package com.ixsalor.ui

import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.data.Account
import com.ixsalor.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    /**
     * text reads the view as an EditText, which fits every input these tests read.
     */
    private fun android.app.Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun android.app.Activity.text(id: Int) = findViewById<EditText>(id).text.toString()

    @Test
    fun likeSettingsLoadAndSaveTheActiveAccount() {
        val account = TestSupport.activeAccount(Account(username = "liker", targetKeywords = listOf("cats"), maxLikesPerDay = 7))
        val activity = Robolectric.buildActivity(LikeSettingsActivity::class.java).setup().get()
        // The stored keyword list is shown joined with ", "; seeing "cats" tells the test that
        // loading has finished.
        waitUntil { activity.text(R.id.keywordsInput) == "cats" }
        assertEquals("7", activity.text(R.id.maxLikesInput))

        // Blank entries are dropped and the rest trimmed, so "dogs, ,birds," is saved as [dogs,
        // birds].
        activity.type(R.id.keywordsInput, "dogs, ,birds,")
        activity.type(R.id.maxLikesInput, "30")
        activity.type(R.id.likeDelayMinInput, "3")
        activity.type(R.id.likeDelayMaxInput, "9")
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        waitUntil { activity.isFinishing }

        val saved = query { db.accountDao().getAccountById(account.id)!! }
        assertEquals(listOf("dogs", "birds"), saved.targetKeywords)
        assertEquals(30, saved.maxLikesPerDay)
        assertEquals(3 to 9, saved.likeDelayMinSec to saved.likeDelayMaxSec)
        // Saving also copies the keywords to SessionManager, read back here through a new
        // instance.
        assertEquals(listOf("dogs", "birds"), SessionManager(activity).getKeywords())
        // The toast must carry the settings_saved string.
        assertEquals(activity.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun likeSettingsWithoutAccountShowSessionValues() {
        // With no active account the screen reads SessionManager, so seeding it here decides what
        // is shown.
        SessionManager(TestSupport.app).saveSettings(keywords = listOf("sea", "sky"))
        val activity = Robolectric.buildActivity(LikeSettingsActivity::class.java).setup().get()
        waitUntil { activity.text(R.id.keywordsInput) == "sea, sky" }
        // The like limit shows 50 when SessionManager holds only keywords.
        assertEquals("50", activity.text(R.id.maxLikesInput))
    }

    @Test
    fun followSettingsSaveCompetitorsLimitAndDelays() {
        val account = TestSupport.activeAccount()
        val activity = Robolectric.buildActivity(FollowSettingsActivity::class.java).setup().get()
        // A non-empty limit field means the account's values have been loaded.
        waitUntil { activity.text(R.id.maxFollowsInput).isNotEmpty() }
        activity.type(R.id.competitorInput, "anna, bob")
        activity.type(R.id.maxFollowsInput, "12")
        activity.type(R.id.followDelayMinInput, "40")
        activity.type(R.id.followDelayMaxInput, "80")
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        waitUntil { activity.isFinishing }

        val saved = query { db.accountDao().getAccountById(account.id)!! }
        // "anna, bob" is split on the comma and trimmed into two names.
        assertEquals(listOf("anna", "bob"), saved.competitorUsers)
        assertEquals(12, saved.maxFollowsPerDay)
        assertEquals(40 to 80, saved.followDelayMinSec to saved.followDelayMaxSec)
        assertEquals(listOf("anna", "bob"), SessionManager(activity).getCompetitorUsers())
    }

    @Test
    fun unfollowSettingsClampBatchAndIntervals() {
        val account = TestSupport.activeAccount()
        val activity = Robolectric.buildActivity(UnfollowSettingsActivity::class.java).setup().get()
        waitUntil { activity.text(R.id.maxUnfollowsInput).isNotEmpty() }
        activity.type(R.id.maxUnfollowsInput, "20")
        // 50 per batch is expected to be stored as 12.
        activity.type(R.id.unfollowPerBatchInput, "50")
        // A minimum interval of 0 is expected to become 1, and an empty maximum to become 60.
        activity.type(R.id.batchIntervalMinInput, "0")
        activity.type(R.id.batchIntervalMaxInput, "")
        activity.type(R.id.unfollowDelayMinInput, "5")
        activity.type(R.id.unfollowDelayMaxInput, "7")
        // Turning the non-mutual switch off must save false.
        activity.findViewById<SwitchCompat>(R.id.nonMutualSwitch).isChecked = false
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        waitUntil { activity.isFinishing }

        val saved = query { db.accountDao().getAccountById(account.id)!! }
        assertEquals(20, saved.maxUnfollowsPerDay)
        assertEquals(12, saved.unfollowPerBatch)
        assertEquals(1 to 60, saved.unfollowBatchIntervalMin to saved.unfollowBatchIntervalMax)
        assertFalse(saved.unfollowNonMutualOnly)
        // The unfollow delays are kept apart from the follow delays, and show again.
        assertEquals(60 to 180, saved.followDelayMinSec to saved.followDelayMaxSec)
        // A second activity reads from the database, not from the first screen's views, so showing
        // 5 and 7 proves the delays were stored.
        val again = Robolectric.buildActivity(UnfollowSettingsActivity::class.java).setup().get()
        waitUntil { again.text(R.id.maxUnfollowsInput).isNotEmpty() }
        assertEquals("5" to "7", again.text(R.id.unfollowDelayMinInput) to again.text(R.id.unfollowDelayMaxInput))
    }

    @Test
    fun scheduleSettingsSaveHoursAndDaysAndRefuseNoDay() {
        // Days are numbered 1 for Monday through 7 for Sunday, and the buttons follow that order:
        // child 0 is Monday, child 4 Friday, child 6 Sunday.
        val account = TestSupport.activeAccount(Account(username = "s", scheduleDays = listOf(1, 3)))
        val activity = Robolectric.buildActivity(ScheduleSettingsActivity::class.java).setup().get()
        val days = activity.findViewById<LinearLayout>(R.id.daysContainer)
        // Monday's button showing as checked means the stored days 1 and 3 have been applied.
        waitUntil { (days.getChildAt(0) as com.google.android.material.button.MaterialButton).isChecked }

        days.getChildAt(0).performClick() // Monday off
        days.getChildAt(2).performClick() // Wednesday off: no day left
        // With every day off, saving must show the toast and keep the screen open.
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        assertEquals("Выберите хотя бы один день", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        days.getChildAt(6).performClick() // Sunday on
        days.getChildAt(4).performClick() // Friday on
        activity.findViewById<SwitchCompat>(R.id.scheduleEnabledSwitch).isChecked = true
        // A start hour of 30 is expected to be cut to 23; the end hour 6 is in range and kept.
        activity.type(R.id.startHourInput, "30")
        activity.type(R.id.endHourInput, "6")
        activity.findViewById<android.view.View>(R.id.saveButton).performClick()
        waitUntil { activity.isFinishing }

        val saved = query { db.accountDao().getAccountById(account.id)!! }
        assertTrue(saved.scheduleEnabled)
        assertEquals(23 to 6, saved.scheduleStartHour to saved.scheduleEndHour)
        // Sunday was turned on before Friday, yet the days are saved in ascending order as [5, 7].
        assertEquals(listOf(5, 7), saved.scheduleDays)
    }
}
