package com.ixsalor.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.data.Account
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.LogManager
import com.ixsalor.utils.UpdateManager
import kotlinx.coroutines.launch

/** The home screen: the account, the automation switches, the counters, the log and every screen. */
class MainActivity : AppCompatActivity() {

    private var account: Account? = null

    private val signIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            Toast.makeText(this, R.string.authorization_success, Toast.LENGTH_SHORT).show()
            loadAccount()
        }
    }
    private lateinit var logManager: LogManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        logManager = LogManager(this)

        findViewById<View>(R.id.loginButton).setOnClickListener {
            signIn.launch(Intent(this, AuthActivity::class.java))
        }
        open(R.id.settingsLikeButton, LikeSettingsActivity::class.java)
        open(R.id.settingsFollowButton, FollowSettingsActivity::class.java)
        open(R.id.settingsUnfollowButton, UnfollowSettingsActivity::class.java)
        open(R.id.settingsScheduleButton, ScheduleSettingsActivity::class.java)
        open(R.id.statsCard, StatsDetailActivity::class.java)
        open(R.id.settingsAiButton, AiSettingsActivity::class.java)

        findViewById<View>(R.id.resetStatsButton).setOnClickListener {
            logManager.resetStats()
            showStats()
            Toast.makeText(this, R.string.stats_reset_toast, Toast.LENGTH_SHORT).show()
        }
        findViewById<View>(R.id.clearLogsButton).setOnClickListener {
            FileLogger.getLogFile()?.writeText("")
            showLog()
        }
        findViewById<View>(R.id.sendLogButton).setOnClickListener {
            val file = FileLogger.exportToDownloads(this)
            Toast.makeText(this, file?.name ?: "Ошибка экспорта", Toast.LENGTH_SHORT).show()
        }

        lifecycleScope.launch {
            UpdateManager.checkForUpdate(this@MainActivity)?.let { UpdateManager.showUpdateDialog(this@MainActivity, it) }
        }
    }

    override fun onResume() {
        super.onResume()
        loadAccount()
        showStats()
        showLog()
    }

    private fun open(buttonId: Int, screen: Class<*>) {
        findViewById<View>(buttonId).setOnClickListener { startActivity(Intent(this, screen)) }
    }

    private fun loadAccount() {
        lifecycleScope.launch {
            account = (application as PinPilotApp).database.accountDao().getActiveAccount()
            findViewById<TextView>(R.id.connectedStatus).text =
                account?.let { "@${it.username}" } ?: getString(R.string.not_connected)
            findViewById<Button>(R.id.loginButton).setText(if (account == null) R.string.login else R.string.switch_account)
            account?.let { FileLogger.log("MainActivity", "${getString(R.string.account_loaded)}: @${it.username}") }
        }
    }

    private fun showStats() {
        val stats = LogManager.sharedStats
        findViewById<TextView>(R.id.statsPosts).text = stats.posts.toString()
        findViewById<TextView>(R.id.statsFollows).text = stats.follows.toString()
        findViewById<TextView>(R.id.statsUnfollows).text = stats.unfollows.toString()
        findViewById<TextView>(R.id.statsErrors).text = stats.errors.toString()
        findViewById<TextView>(R.id.statsTotal).text = stats.total().toString()
    }

    private fun showLog() {
        findViewById<TextView>(R.id.logText).text = FileLogger.getLogContent()
    }
}
