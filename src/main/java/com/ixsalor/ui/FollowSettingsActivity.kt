/*
 * Shows and edits the active account's follow settings: competitor usernames, a daily follow limit
 * and a minimum and maximum follow delay in seconds. onCreate binds the views, then starts an
 * async load that fills them from the active database account, or from SessionManager when there
 * is none. Saving parses the fields, writes them to SessionManager at once, then updates the
 * account row on a background coroutine and closes the screen.
 */
package com.ixsalor.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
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

/**
 * Экран настроек подписок.
 * Конкуренты для подписки, лимиты, задержки.
 */
class FollowSettingsActivity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    /**
     * Runs database work off the main thread; SupervisorJob keeps one failed launch from
     * cancelling the others, and onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    private lateinit var toolbar: MaterialToolbar
    private lateinit var competitorInput: TextInputEditText
    private lateinit var maxFollowsInput: TextInputEditText
    private lateinit var followDelayMinInput: TextInputEditText
    private lateinit var followDelayMaxInput: TextInputEditText
    private lateinit var saveButton: MaterialButton
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follow_settings)
        
        sessionManager = SessionManager(this)
        
        // Must run before loadSettings and setupListeners, which use the lateinit views it
        // assigns.
        initViews()
        loadSettings()
        setupListeners()
    }
    
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        competitorInput = findViewById(R.id.competitorInput)
        maxFollowsInput = findViewById(R.id.maxFollowsInput)
        followDelayMinInput = findViewById(R.id.followDelayMinInput)
        followDelayMaxInput = findViewById(R.id.followDelayMaxInput)
        saveButton = findViewById(R.id.saveButton)
        
        toolbar.setNavigationOnClickListener { finish() }
    }
    
    private fun loadSettings() {
        scope.launch {
            val app = application as PinPilotApp
            val dao = app.database.accountDao()
            val account = dao.getActiveAccount()
            
            // Views may only be touched on the main thread, so the query result is handed over
            // here.
            withContext(Dispatchers.Main) {
                if (account != null) {
                    competitorInput.setText(account.competitorUsers.joinToString(", "))
                    maxFollowsInput.setText(account.maxFollowsPerDay.toString())
                    followDelayMinInput.setText(account.followDelayMinSec.toString())
                    followDelayMaxInput.setText(account.followDelayMaxSec.toString())
                } else {
                    // Загружаем из SessionManager
                    competitorInput.setText(sessionManager.getCompetitorUsers().joinToString(", "))
                    maxFollowsInput.setText(sessionManager.getMaxFollows().toString())
                }
            }
        }
    }
    
    private fun setupListeners() {
        saveButton.setOnClickListener {
            saveSettings()
        }
    }
    
    private fun saveSettings() {
        // Splits on commas and drops blank entries, so "a, , b," becomes the list ["a", "b"].
        val competitors = competitorInput.text.toString()
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        
        // Blank or non-numeric text falls back to a default, so "abc" gives 50 follows, and empty
        // delay fields give 30 and 90 seconds.
        val maxFollows = maxFollowsInput.text.toString().toIntOrNull() ?: 50
        val delayMin = followDelayMinInput.text.toString().toIntOrNull() ?: 30
        val delayMax = followDelayMaxInput.text.toString().toIntOrNull() ?: 90
        
        // Сохраняем в SessionManager
        sessionManager.saveSettings(
            autoFollow = true,
            autoUnfollow = true,
            maxFollows = maxFollows,
            competitorUsers = competitors
        )
        
        // Сохраняем в БД
        scope.launch {
            val app = application as PinPilotApp
            val dao = app.database.accountDao()
            var account = dao.getActiveAccount()
            
            // With no active account nothing is written to the database, so the delays are stored
            // nowhere.
            if (account != null) {
                account = account.copy(
                    maxFollowsPerDay = maxFollows,
                    competitorUsers = competitors,
                    followDelayMinSec = delayMin,
                    followDelayMaxSec = delayMax
                )
                dao.updateAccount(account)
            }
            
            // The toast and finish happen whether or not an account row was updated.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@FollowSettingsActivity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Stops pending loads or saves from touching the views of a destroyed activity.
        scope.cancel()
    }
}
