/*
 * Robolectric tests of LicenseActivity as a gate. Consent must be given before the activate button
 * works. An empty key, a key sent without internet, or a key the stub server refuses all leave the
 * screen open with no license saved. The stub server starts once per class, and tests that need
 * consent save it directly through LicenseManager.
 */
package com.ixsalor.ui

import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.utils.LicenseManager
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
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class LicenseActivityTest {
    companion object {
        @BeforeClass @JvmStatic fun stubs() { StubServer.start() }
    }

    @Test
    fun withoutConsentTheGateShowsAndActivateWaitsForConsent() {
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        val activate = activity.findViewById<View>(R.id.activateButton)
        assertFalse(activity.isFinishing)
        assertFalse(activate.isEnabled)

        activity.findViewById<CheckBox>(R.id.consentCheckbox).performClick()
        assertTrue(LicenseManager.hasConsent(activity))
        assertTrue(activate.isEnabled)
    }

    @Test
    fun withoutInternetOrWithARefusedKeyTheGateStays() {
        // Consent is saved before the activity is built, so the key field and button work straight
        // away.
        LicenseManager.saveConsent(org.robolectric.RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.keyInput).setText("abcd-1234")
        activity.findViewById<View>(R.id.activateButton).performClick()
        // This first press comes before TestSupport.internet(), so only the network error is
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.networkErrorText).visibility)

        TestSupport.internet()
        // A fixed ANDROID_ID is set before the key request goes out.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        activity.findViewById<View>(R.id.activateButton).performClick()
        val error = activity.findViewById<TextView>(R.id.errorText)
        waitUntil { error.visibility == View.VISIBLE }

        // The key typed as abcd-1234 comes back upper-cased in the error as ABCD-1234.
        assertEquals("Ключ ABCD-1234 не найден", error.text.toString())
        assertFalse(activity.isFinishing)
        assertFalse(LicenseManager.hasSavedLicense(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anEmptyKeyIsRefusedBeforeAnyRequest() {
        LicenseManager.saveConsent(org.robolectric.RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.keyInput).setText("   ")
        activity.findViewById<View>(R.id.activateButton).performClick()
        assertEquals("Введите ключ", activity.findViewById<TextView>(R.id.errorText).text.toString())
        assertTrue(activity.findViewById<View>(R.id.activateButton).isEnabled)
    }
}
