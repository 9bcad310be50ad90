/*
 * Shows and saves the unfollow settings screen, filling its fields from the active account in the
 * database or, if there is none, from SessionManager. onCreate must set sessionManager and bind
 * the views before loadSettings runs, because the load writes into both. Database reads and writes
 * run on the IO-backed scope, and view updates switch to the main thread. On save, the session
 * copy is written at once on the calling thread, the active account is updated in the background,
 * and the screen then closes.
 */
package com.ixsalor.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.utils.SessionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnfollowSettingsActivity : AppCompatActivity() {

    lateinit var toolbar: MaterialToolbar
    lateinit var maxUnfollowsInput: TextInputEditText
    lateinit var unfollowDelayMinInput: TextInputEditText
    lateinit var unfollowDelayMaxInput: TextInputEditText
    lateinit var unfollowPerBatchInput: TextInputEditText
    lateinit var batchIntervalMinInput: TextInputEditText
    lateinit var batchIntervalMaxInput: TextInputEditText
    lateinit var nonMutualSwitch: SwitchCompat
    lateinit var saveButton: MaterialButton

    /**
     * SupervisorJob keeps a failed load from cancelling a later save on the same scope, and the
     * other way round; onDestroy cancels the whole scope.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unfollow_settings)
        sessionManager = SessionManager(this)
        initViews()
        loadSettings()
        setupListeners()
    }

    fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        maxUnfollowsInput = findViewById(R.id.maxUnfollowsInput)
        unfollowDelayMinInput = findViewById(R.id.unfollowDelayMinInput)
        unfollowDelayMaxInput = findViewById(R.id.unfollowDelayMaxInput)
        unfollowPerBatchInput = findViewById(R.id.unfollowPerBatchInput)
        batchIntervalMinInput = findViewById(R.id.batchIntervalMinInput)
        batchIntervalMaxInput = findViewById(R.id.batchIntervalMaxInput)
        nonMutualSwitch = findViewById(R.id.nonMutualSwitch)
        saveButton = findViewById(R.id.saveButton)

        toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * When an account exists, its columns win for every field except the two delays, which always
     * come from the session.
     */
    fun loadSettings() {
        scope.launch {
            val dao = (application as PinPilotApp).database.accountDao()
            val account = dao.getActiveAccount()
            if (account != null) {
                withContext(Dispatchers.Main) {
                    maxUnfollowsInput.setText(account.maxUnfollowsPerDay.toString())
                    // The delays are the session's own, apart from the follow delays.
                    unfollowDelayMinInput.setText(sessionManager.getUnfollowDelayMin().toString())
                    unfollowDelayMaxInput.setText(sessionManager.getUnfollowDelayMax().toString())
                    unfollowPerBatchInput.setText(account.unfollowPerBatch.toString())
                    batchIntervalMinInput.setText(account.unfollowBatchIntervalMin.toString())
                    batchIntervalMaxInput.setText(account.unfollowBatchIntervalMax.toString())
                    nonMutualSwitch.isChecked = account.unfollowNonMutualOnly
                }
            } else {
                // No active account: fall back to the stored session defaults
                withContext(Dispatchers.Main) {
                    maxUnfollowsInput.setText(sessionManager.getMaxUnfollows().toString())
                    unfollowDelayMinInput.setText(sessionManager.getUnfollowDelayMin().toString())
                    unfollowDelayMaxInput.setText(sessionManager.getUnfollowDelayMax().toString())
                    unfollowPerBatchInput.setText(sessionManager.getUnfollowPerBatch().toString())
                    batchIntervalMinInput.setText(sessionManager.getUnfollowBatchIntervalMin().toString())
                    batchIntervalMaxInput.setText(sessionManager.getUnfollowBatchIntervalMax().toString())
                    nonMutualSwitch.isChecked = sessionManager.getUnfollowNonMutualOnly()
                }
            }
        }
    }

    fun setupListeners() {
        saveButton.setOnClickListener { saveSettings() }
    }

    /**
     * Blank or non-numeric input falls back to a default. maxUnfollows and both delays are only
     * defaulted, while the batch fields are also bounded.
     */
    fun saveSettings() {
        val maxUnfollows = maxUnfollowsInput.text.toString().toIntOrNull() ?: 50
        val delayMin = unfollowDelayMinInput.text.toString().toIntOrNull() ?: 30
        val delayMax = unfollowDelayMaxInput.text.toString().toIntOrNull() ?: 90
        // The batch size is forced into 1..12, so blank gives 8 and 20 gives 12.
        val perBatch = (unfollowPerBatchInput.text.toString().toIntOrNull() ?: 8).coerceIn(1, 12)
        // An interval minimum of 0 or below becomes 1.
        val intMin = (batchIntervalMinInput.text.toString().toIntOrNull() ?: 30).coerceAtLeast(1)
        // The maximum is raised to at least intMin, so min 30 with max 10 saves max 30.
        val intMax = (batchIntervalMaxInput.text.toString().toIntOrNull() ?: 60).coerceAtLeast(intMin)
        val nonMutualOnly = nonMutualSwitch.isChecked

        // Session settings, the unfollow delays among them, are written before and regardless of
        // any active account, always with autoUnfollow on. The delays have no account column.
        sessionManager.saveSettings(
            autoUnfollow = true,
            maxUnfollows = maxUnfollows,
            unfollowPerBatch = perBatch,
            unfollowBatchIntervalMin = intMin,
            unfollowBatchIntervalMax = intMax,
            unfollowNonMutualOnly = nonMutualOnly
        )
        sessionManager.saveUnfollowDelays(delayMin, delayMax)

        // Without an active account, only the session values written above are kept, and the toast
        // still shows.
        scope.launch {
            val dao = (application as PinPilotApp).database.accountDao()
            val account = dao.getActiveAccount()
            if (account != null) {
                dao.updateAccount(account.copy(
                    maxUnfollowsPerDay = maxUnfollows,
                    unfollowPerBatch = perBatch,
                    unfollowBatchIntervalMin = intMin,
                    unfollowBatchIntervalMax = intMax,
                    unfollowNonMutualOnly = nonMutualOnly
                ))
            }
            // finish runs only after the update returns, so the scope cancel in onDestroy cannot
            // cut off the database write.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@UnfollowSettingsActivity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any load or save still running, so no coroutine touches views or the context after
        // the screen is gone.
        scope.cancel()
    }
}
