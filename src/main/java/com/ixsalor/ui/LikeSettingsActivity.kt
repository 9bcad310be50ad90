/*
 * Lets the user edit liking settings (keywords, daily like cap and a delay range in seconds) and
 * save them. On create it binds the views, then reads the active account from the database on an
 * IO coroutine and fills the fields on the main thread. If no account is active, it falls back to
 * the session manager's keywords and max likes. Saving parses the fields and stores the keywords
 * in the session manager right away. It then writes a copy of the active account with the new
 * values on the IO scope, shows a toast and closes the screen.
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

class LikeSettingsActivity : AppCompatActivity() {
    
    private lateinit var sessionManager: SessionManager
    /**
     * Database calls run on the IO dispatcher, off the main thread. The SupervisorJob keeps one
     * failed launch from cancelling the other, and onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    private lateinit var toolbar: MaterialToolbar
    private lateinit var keywordsInput: TextInputEditText
    private lateinit var maxLikesInput: TextInputEditText
    private lateinit var likeDelayMinInput: TextInputEditText
    private lateinit var likeDelayMaxInput: TextInputEditText
    private lateinit var saveButton: MaterialButton
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_like_settings)
        
        sessionManager = SessionManager(this)
        
        // Views must be bound before loadSettings, whose main-thread block writes into them.
        initViews()
        loadSettings()
        setupListeners()
    }
    
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        keywordsInput = findViewById(R.id.keywordsInput)
        maxLikesInput = findViewById(R.id.maxLikesInput)
        likeDelayMinInput = findViewById(R.id.likeDelayMinInput)
        likeDelayMaxInput = findViewById(R.id.likeDelayMaxInput)
        saveButton = findViewById(R.id.saveButton)
        
        toolbar.setNavigationOnClickListener { finish() }
    }
    
    private fun loadSettings() {
        scope.launch {
            val database = (application as PinPilotApp).database
            val account = database.accountDao().getActiveAccount()
            
            if (account != null) {
                // View updates have to switch back to the main thread from the IO coroutine.
                withContext(Dispatchers.Main) {
                    // Keywords are joined with ", ", which saveSettings splits on and trims, so
                    // [cats, dogs] shows as "cats, dogs" and reads back the same.
                    keywordsInput.setText(account.targetKeywords.joinToString(", "))
                    maxLikesInput.setText(account.maxLikesPerDay.toString())
                    likeDelayMinInput.setText(account.likeDelayMinSec.toString())
                    likeDelayMaxInput.setText(account.likeDelayMaxSec.toString())
                }
            } else {
                // No active account: fall back to the session manager's settings
                withContext(Dispatchers.Main) {
                    // Only keywords and max likes are filled in this branch; the two delay fields
                    // are not set.
                    keywordsInput.setText(sessionManager.getKeywords().joinToString(", "))
                    maxLikesInput.setText(sessionManager.getMaxLikes().toString())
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
        // The text is split on commas, trimmed and stripped of blanks, so " cats, ,dogs " gives
        // [cats, dogs] and empty input gives an empty list.
        val keywords = keywordsInput.text.toString()
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
        
        // Empty or non-numeric entries fall back to 50 likes, a 2 second minimum delay and a 5
        // second maximum.
        val maxLikes = maxLikesInput.text.toString().toIntOrNull() ?: 50
        val delayMin = likeDelayMinInput.text.toString().toIntOrNull() ?: 2
        val delayMax = likeDelayMaxInput.text.toString().toIntOrNull() ?: 5
        
        // Save keywords to SessionManager
        sessionManager.saveSettings(
            keywords = keywords
        )
        
        // Also save to database if account exists
        scope.launch {
            val database = (application as PinPilotApp).database
            val account = database.accountDao().getActiveAccount()
            // With no active account, only the session manager gets the keywords, yet the toast
            // and finish still run below.
            account?.let {
                val updatedAccount = it.copy(
                    maxLikesPerDay = maxLikes,
                    targetKeywords = keywords,
                    likeDelayMinSec = delayMin,
                    likeDelayMaxSec = delayMax
                )
                database.accountDao().updateAccount(updatedAccount)
            }
            
            // finish comes after the update, so onDestroy cannot cancel the scope before the write
            // completes.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@LikeSettingsActivity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
