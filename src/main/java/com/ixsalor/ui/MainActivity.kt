/*
 * The home screen. It loads the active account, wires buttons to the other screens, starts and
 * stops the automation foreground service, and shows the counters and the log file. onResume
 * reloads the account, the running state, the counters and the log each time the screen comes
 * back, and a successful sign-in reloads the account too. Starting copies the account with the
 * four switch states, so the switches apply to that run without being saved here. A
 * stop_automation extra stops the service, whether it arrives on launch or on a new intent.
 */
package com.ixsalor.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.data.Account
import com.ixsalor.service.AutomationForegroundService
import com.ixsalor.utils.FileLogger
import com.ixsalor.utils.LogManager
import com.ixsalor.utils.UpdateManager
import kotlinx.coroutines.launch

/** The home screen: the account, the automation switches, the counters, the log and every screen. */
class MainActivity : AppCompatActivity() {

    /**
     * This is null until loadAccount finishes, or when no account is active. startAutomation
     * refuses to start while it is null.
     */
    private var account: Account? = null

    /**
     * Registered as a field initializer, so it exists before the activity is started, as
     * registerForActivityResult requires. Only RESULT_OK triggers a reload.
     */
    private val signIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            Toast.makeText(this, R.string.authorization_success, Toast.LENGTH_SHORT).show()
            loadAccount()
        }
    }
    private lateinit var logManager: LogManager
    private val logLines = mutableListOf<String>()
    /**
     * The adapter holds this same list, so showLog refills it in place and then notifies the
     * adapter.
     */
    private val logsAdapter = LogsAdapter(logLines)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        logManager = LogManager(this)
        findViewById<RecyclerView>(R.id.logsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = logsAdapter
        }

        findViewById<View>(R.id.loginButton).setOnClickListener {
            signIn.launch(Intent(this, AuthActivity::class.java))
        }
        open(R.id.settingsLikeButton, LikeSettingsActivity::class.java)
        open(R.id.settingsFollowButton, FollowSettingsActivity::class.java)
        open(R.id.settingsUnfollowButton, UnfollowSettingsActivity::class.java)
        open(R.id.settingsScheduleButton, ScheduleSettingsActivity::class.java)
        open(R.id.statsCard, StatsDetailActivity::class.java)
        open(R.id.settingsAiButton, AiSettingsActivity::class.java)
        open(R.id.settingsPostButton, PostSettingsActivity::class.java)
        open(R.id.settingsStreamsButton, StreamListActivity::class.java)
        open(R.id.settingsCollectionsButton, CollectionListActivity::class.java)
        open(R.id.proxyTestButton, ProxyTestActivity::class.java)

        findViewById<View>(R.id.startButton).setOnClickListener { startAutomation() }
        findViewById<View>(R.id.stopButton).setOnClickListener { stopAutomation() }
        // Checked here for a fresh launch, and in onNewIntent when the activity already exists.
        handleStopExtra(intent)

        findViewById<View>(R.id.resetStatsButton).setOnClickListener {
            logManager.resetStats()
            showStats()
            Toast.makeText(this, R.string.stats_reset_toast, Toast.LENGTH_SHORT).show()
        }
        findViewById<View>(R.id.clearLogsButton).setOnClickListener {
            // Empties the log file itself. If FileLogger returns no file, the safe call does
            // nothing, and the list is still refreshed.
            FileLogger.getLogFile()?.writeText("")
            showLog()
        }
        findViewById<View>(R.id.sendLogButton).setOnClickListener {
            val file = FileLogger.exportToDownloads(this)
            // The toast shows the exported file's name, or an error text when the export returns
            // null.
            Toast.makeText(this, file?.name ?: "Ошибка экспорта", Toast.LENGTH_SHORT).show()
        }

        lifecycleScope.launch {
            // The update check runs once per onCreate, and a null result shows no dialog.
            UpdateManager.checkForUpdate(this@MainActivity)?.let { UpdateManager.showUpdateDialog(this@MainActivity, it) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleStopExtra(intent)
    }

    /** The "stop" action of the service's notification opens this screen with stop_automation. */
    private fun handleStopExtra(intent: Intent?) {
        if (intent?.getBooleanExtra("stop_automation", false) == true) stopAutomation()
    }

    private fun startAutomation() {
        val current = account
        if (current == null) {
            Toast.makeText(this, R.string.please_login_first, Toast.LENGTH_SHORT).show()
            return
        }
        // The switches are read at start time and passed in a copy of the account; they are not
        // written to the database here.
        AutomationForegroundService.start(this, current.copy(
            autoPost = findViewById<SwitchCompat>(R.id.switchAutoPost).isChecked,
            autoLike = findViewById<SwitchCompat>(R.id.switchAutoLike).isChecked,
            autoFollow = findViewById<SwitchCompat>(R.id.switchAutoFollow).isChecked,
            autoUnfollow = findViewById<SwitchCompat>(R.id.switchAutoUnfollow).isChecked
        ))
        FileLogger.log("MainActivity", getString(R.string.automation_started))
        Toast.makeText(this, R.string.automation_started, Toast.LENGTH_SHORT).show()
        // The status is set to running right after the start request, without waiting for the
        // service.
        showStatus(true)
    }

    private fun stopAutomation() {
        AutomationForegroundService.stop(this)
        FileLogger.log("MainActivity", getString(R.string.automation_stopped_log))
        showStatus(false)
    }

    private fun showStatus(running: Boolean) {
        findViewById<TextView>(R.id.statusText).text = if (running) "Работает" else getString(R.string.idle)
    }

    override fun onResume() {
        super.onResume()
        loadAccount()
        // On resume the status comes from the service's isRunning flag, which can differ from what
        // startAutomation last displayed.
        showStatus(AutomationForegroundService.isRunning)
        showStats()
        showLog()
    }

    private fun open(buttonId: Int, screen: Class<*>) {
        findViewById<View>(buttonId).setOnClickListener { startActivity(Intent(this, screen)) }
    }

    private fun loadAccount() {
        lifecycleScope.launch {
            // Runs in the lifecycle scope, so the status text and the login button label change
            // only after the query returns.
            account = (application as PinPilotApp).database.accountDao().getActiveAccount()
            findViewById<TextView>(R.id.connectedStatus).text =
                account?.let { "@${it.username}" } ?: getString(R.string.not_connected)
            findViewById<Button>(R.id.loginButton).setText(if (account == null) R.string.login else R.string.switch_account)
            account?.let { FileLogger.log("MainActivity", "${getString(R.string.account_loaded)}: @${it.username}") }
        }
    }

    private fun showStats() {
        // The counters are read fresh from LogManager.sharedStats on each call, so the reset
        // button calls this again right after resetStats.
        val stats = LogManager.sharedStats
        findViewById<TextView>(R.id.statsPosts).text = stats.posts.toString()
        findViewById<TextView>(R.id.statsFollows).text = stats.follows.toString()
        findViewById<TextView>(R.id.statsUnfollows).text = stats.unfollows.toString()
        findViewById<TextView>(R.id.statsErrors).text = stats.errors.toString()
        findViewById<TextView>(R.id.statsTotal).text = stats.total().toString()
    }

    private fun showLog() {
        logLines.clear()
        // Blank lines are dropped, so an empty log file gives an empty list.
        logLines += FileLogger.getLogContent().lines().filter { it.isNotBlank() }
        logsAdapter.notifyDataSetChanged()
    }
}
