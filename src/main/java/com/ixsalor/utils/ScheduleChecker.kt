package com.ixsalor.utils

import java.util.Calendar

/**
 * Pembantu untuk memeriksa apakah sekarang selesai dalam jadwal aktif yang ditentukan.
 */
object ScheduleChecker {

    /**
     * Periksa apakah jam & hari saat ini cocok dengan jadwal.
     * - enabled: Apakah jadwal sedang aktif?
     * - startHour: Jam mulai (0-23)
     * - endHour: Jam berhenti (0-23)
     * - scheduleDays: Daftar pemetaan Calendar.DAY_OF_WEEK (Senin = 1, Minggu = 7).
     */
    fun isWithinSchedule(enabled: Boolean, startHour: Int, endHour: Int, scheduleDays: List<Int>): Boolean {
        // A disabled schedule never blocks.
        if (!enabled) return true
        
        val cal = Calendar.getInstance()
        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        val hourOfDay = cal.get(Calendar.HOUR_OF_DAY)

        // Maps Calendar's days (Sunday = 1, Saturday = 7) to Monday-first indexes (1 = Monday, 7 = Sunday)
        val mappedDay = when(dayOfWeek) {
            Calendar.MONDAY -> 1
            Calendar.TUESDAY -> 2
            Calendar.WEDNESDAY -> 3
            Calendar.THURSDAY -> 4
            Calendar.FRIDAY -> 5
            Calendar.SATURDAY -> 6
            Calendar.SUNDAY -> 7
            else -> return false
        }

        // 1. Periksa hari
        if (!scheduleDays.contains(mappedDay)) return false

        // 2. Periksa Jam
        if (startHour <= endHour) {
            // Mis. 09:00 sampai 17:00
            if (hourOfDay !in startHour until endHour) return false
        } else {
            // Jam lintas tengah malam, mis. 21:00 s.d. 07:00
            if (hourOfDay < startHour && hourOfDay >= endHour) return false
        }

        return true
    }
}
