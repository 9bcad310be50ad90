/*
 * Gates the app behind consent and a licence key. onCreate goes straight to MainActivity when
 * consent is saved, a licence is saved and it has not expired. Otherwise it shows a form where the
 * activate button follows the consent checkbox. A key is checked through
 * LicenseManager.validateKey, and only a successful result opens MainActivity and finishes this
 * screen.
 */
package com.ixsalor.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixsalor.R
import com.ixsalor.utils.LicenseManager
import kotlinx.coroutines.launch

/**
 * The launcher. Without consent, a saved licence or with an expired one it asks for a key and
 * lets only a key that the licence server accepts go on to MainActivity.
 */
class LicenseActivity : AppCompatActivity() {

    private lateinit var consentCheckbox: CheckBox
    private lateinit var keyInput: EditText
    private lateinit var activateButton: Button
    private lateinit var networkErrorText: TextView
    private lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // openMain finishes this activity, and the return skips setContentView, so the lateinit
        // views are never set on this path.
        if (LicenseManager.hasConsent(this) && LicenseManager.hasSavedLicense(this) &&
            !LicenseManager.isLicenseExpired(this)
        ) {
            openMain()
            return
        }
        setContentView(R.layout.activity_license)
        consentCheckbox = findViewById(R.id.consentCheckbox)
        keyInput = findViewById(R.id.keyInput)
        activateButton = findViewById(R.id.activateButton)
        networkErrorText = findViewById(R.id.networkErrorText)
        errorText = findViewById(R.id.errorText)

        consentCheckbox.isChecked = LicenseManager.hasConsent(this)
        activateButton.isEnabled = consentCheckbox.isChecked
        // Unchecking the box does not clear a saved consent; it only disables the button.
        consentCheckbox.setOnCheckedChangeListener { _, checked ->
            if (checked) LicenseManager.saveConsent(this)
            activateButton.isEnabled = checked
        }
        activateButton.setOnClickListener { activate() }
    }

    private fun activate() {
        networkErrorText.visibility = View.GONE
        errorText.visibility = View.GONE
        val key = keyInput.text.toString().trim()
        if (key.isEmpty()) {
            showError("Введите ключ")
            return
        }
        // Without a network the key is not sent, and only the network message is shown.
        if (!LicenseManager.isNetworkAvailable(this)) {
            networkErrorText.visibility = View.VISIBLE
            return
        }
        // The button stays disabled during the request, so a second tap cannot start another
        // validation. It is re-enabled after either outcome, even after openMain has called
        // finish.
        activateButton.isEnabled = false
        lifecycleScope.launch {
            // A failure without a message falls back to the generic invalid-licence text.
            LicenseManager.validateKey(this@LicenseActivity, key)
                .onSuccess { openMain() }
                .onFailure { showError(it.message ?: "Невалидная лицензия") }
            activateButton.isEnabled = true
        }
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
