/*
 * Edits the active account's activity schedule: an on/off switch, start and end hours, and a set
 * of weekdays. onCreate inflates the layout and builds one checkable button per weekday. It then
 * loads the stored account on a background coroutine and pushes its values to the views on the
 * main thread. selectedDays is the shared state: loading and button clicks change it, and
 * updateDayButtons redraws every button from it. Saving reads the views, clamps the hours, rejects
 * an empty day set, then writes an updated copy of the account and closes the screen.
 */
package com.ixsalor.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ═══════════════════════════════════════════════════════════════
 * НАСТРОЙКИ РАСПИСАНИЯ
 * ═══════════════════════════════════════════════════════════════
 * 
 * Позволяет настроить время активности аккаунта:
 * • Время начала активности (например, 08:00)
 * • Время конца активности (например, 22:00)
 * • Дни недели для активности
 */
class ScheduleSettingsActivity : AppCompatActivity() {
    
    private lateinit var toolbar: MaterialToolbar
    private lateinit var scheduleEnabledSwitch: SwitchCompat
    private lateinit var startHourInput: TextInputEditText
    private lateinit var endHourInput: TextInputEditText
    private lateinit var daysContainer: LinearLayout
    private lateinit var saveButton: MaterialButton
    
    /**
     * Runs database work off the main thread; the SupervisorJob keeps one failing child from
     * cancelling the other, and onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    // Дни недели (1 = Понедельник, 7 = Воскресенье)
    private val dayButtons = mutableMapOf<Int, MaterialButton>()
    /**
     * Holds the chosen days; the buttons' checked states are derived from this set and never read
     * back.
     */
    private val selectedDays = mutableSetOf<Int>()
    
    /**
     * List order sets the buttons from left to right, and the Int key is the value stored in
     * scheduleDays.
     */
    private val days = listOf(
        1 to R.string.mon,
        2 to R.string.tue,
        3 to R.string.wed,
        4 to R.string.thu,
        5 to R.string.fri,
        6 to R.string.sat,
        7 to R.string.sun
    )
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_settings)
        
        // initViews must run before loadSettings, because the loader's main-thread block writes
        // into these views and into dayButtons.
        initViews()
        loadSettings()
        setupListeners()
    }
    
    private fun initViews() {
        toolbar = findViewById(R.id.toolbar)
        scheduleEnabledSwitch = findViewById(R.id.scheduleEnabledSwitch)
        startHourInput = findViewById(R.id.startHourInput)
        endHourInput = findViewById(R.id.endHourInput)
        daysContainer = findViewById(R.id.daysContainer)
        saveButton = findViewById(R.id.saveButton)
        
        toolbar.setNavigationOnClickListener { finish() }
        
        // Создаём кнопки для дней недели
        days.forEach { (day, stringRes) ->
            val btn = MaterialButton(this).apply {
                text = getString(stringRes)
                isCheckable = true
                // The click flips the day in selectedDays, and updateDayButtons then reapplies the
                // checked state from that set, so the set decides what the button shows.
                setOnClickListener { toggleDay(day) }
                minWidth = 0
                minimumWidth = 0
                // Zero width with weight 1 splits the row evenly across the seven buttons.
                val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                params.marginEnd = 4
                layoutParams = params
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                gravity = Gravity.CENTER
                setPadding(4, 16, 4, 16)
            }
            dayButtons[day] = btn
            daysContainer.addView(btn)
        }
    }
    
    private fun loadSettings() {
        // Database reads run on IO, and the block switches to Main before touching any view.
        scope.launch {
            val application = application as PinPilotApp
            val database = application.database
            val accountDao = database.accountDao()
            val account = accountDao.getActiveAccount()
            
            account?.let {
                withContext(Dispatchers.Main) {
                    scheduleEnabledSwitch.isChecked = it.scheduleEnabled
                    startHourInput.setText(it.scheduleStartHour.toString())
                    endHourInput.setText(it.scheduleEndHour.toString())
                    
                    // Clearing first makes the stored days replace the current selection rather
                    // than merge with it.
                    selectedDays.clear()
                    selectedDays.addAll(it.scheduleDays)
                    updateDayButtons()
                }
            } ?: run {
                // Значения по умолчанию
                withContext(Dispatchers.Main) {
                    // With no active account, all seven days start selected, and the switch and
                    // hour fields keep their layout defaults.
                    selectedDays.addAll(1..7) // Все дни
                    updateDayButtons()
                }
            }
        }
    }
    
    private fun setupListeners() {
        saveButton.setOnClickListener {
            saveSettings()
        }
    }
    
    private fun toggleDay(day: Int) {
        // Tapping a selected day removes it, and tapping it again adds it back; the set never
        // holds duplicates.
        if (selectedDays.contains(day)) {
            selectedDays.remove(day)
        } else {
            selectedDays.add(day)
        }
        updateDayButtons()
    }
    
    private fun updateDayButtons() {
        dayButtons.forEach { (day, btn) ->
            btn.isChecked = selectedDays.contains(day)
        }
    }
    
    private fun saveSettings() {
        val enabled = scheduleEnabledSwitch.isChecked
        // Empty or non-numeric text falls back to 8, and numbers are clamped, so "30" becomes 23
        // and "-5" becomes 0; the end hour works the same way with 22.
        val startHour = startHourInput.text.toString().toIntOrNull()?.coerceIn(0, 23) ?: 8
        val endHour = endHourInput.text.toString().toIntOrNull()?.coerceIn(0, 23) ?: 22
        // Sorting makes stored days ascending whatever the click order, so clicks on 5, 1, 3 save
        // [1, 3, 5].
        val days = selectedDays.toList().sorted()
        
        // This check runs before any coroutine is launched, so an empty selection writes nothing
        // and the screen stays open.
        if (days.isEmpty()) {
            Toast.makeText(this, "Выберите хотя бы один день", Toast.LENGTH_SHORT).show()
            return
        }
        
        scope.launch {
            val application = application as PinPilotApp
            val database = application.database
            val accountDao = database.accountDao()
            val account = accountDao.getActiveAccount()
            
            // With no active account, nothing is written, but the toast still shows and the screen
            // still closes.
            account?.let {
                val updated = it.copy(
                    scheduleEnabled = enabled,
                    scheduleStartHour = startHour,
                    scheduleEndHour = endHour,
                    scheduleDays = days
                )
                accountDao.updateAccount(updated)
            }
            
            // The toast and finish must run on the main thread.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@ScheduleSettingsActivity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines still running in the scope, such as a load or save in progress.
        scope.cancel()
    }
}
