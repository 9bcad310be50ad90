/*
 * Runs UpdateManager against the update stub. It tries checkForUpdate against the once-a-day
 * limit, a dismissed version and a version no newer than the installed one. It then follows the
 * dialog's positive button through to the install intent. The checks share the ixsalor_update
 * preferences, which the test clears or edits between calls to control what the next check sees.
 */
package com.ixsalor.utils

import android.app.Application
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.ixsalor.TestSupport.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import stubs.UpdateStub

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    companion object {
        /**
         * The stub server is started once for the whole class, before any test runs.
         */
        @BeforeClass @JvmStatic fun stubs() { StubServer.start() }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Clearing these preferences lets the next check run again on the same day.
     */
    private fun prefs() = app.getSharedPreferences("ixsalor_update", 0)

    @Test
    fun aNewerVersionIsOfferedOnceADayUnlessItWasDismissed() {
        UpdateStub.publish(5, "1.5", "Исправления", ByteArray(0))
        assertEquals(5, runBlocking { UpdateManager.checkForUpdate(app) }!!.versionCode)
        // A second call on the same day returns null even though version 5 is still published.
        assertNull(runBlocking { UpdateManager.checkForUpdate(app) }) // already checked today

        // With the stored check cleared but 5 marked as dismissed, the check still returns null.
        prefs().edit().clear().putInt("dismissed_version", 5).apply()
        assertNull(runBlocking { UpdateManager.checkForUpdate(app) })

        prefs().edit().clear().apply()
        UpdateStub.publish(1, "1.0", "", ByteArray(0)) // the installed versionCode
        // A published version equal to the installed one is not newer, so nothing is offered.
        assertNull(runBlocking { UpdateManager.checkForUpdate(app) })
    }

    @Test
    fun updateDownloadsTheFileAndHandsItToTheInstaller() {
        // A 2048-byte payload with varied bytes lets the downloaded file be compared byte for
        // byte.
        val apk = ByteArray(2048) { (it % 251).toByte() }
        UpdateStub.publish(7, "1.7", "Новое", apk)
        val info = runBlocking { UpdateManager.checkForUpdate(app) }!!
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light)
        UpdateManager.showUpdateDialog(activity, info)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        var intent: Intent? = null
        // The download finishes asynchronously, so the test polls for the started activity and
        // keeps its intent.
        waitUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals("application/vnd.android.package-archive", intent!!.type)
        // The file must be handed over through the app's FileProvider authority, with read
        // permission granted to the installer.
        assertEquals("com.ixsalor.fileprovider", intent!!.data!!.authority)
        // Reading the content URI back must give exactly the published bytes.
        val saved = app.contentResolver.openInputStream(intent!!.data!!)!!.use { it.readBytes() }
        assertArrayEquals(apk, saved)
        assertTrue(intent!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
