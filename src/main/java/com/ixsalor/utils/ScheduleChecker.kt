package com.ixsalor.utils

import java.util.Calendar

/**
 * Checks whether now falls within the active schedule that was set.
 */
object ScheduleChecker {

    /**
     * Whether the current hour and day match the schedule.
     * - enabled: whether the schedule is on
     * - startHour: the starting hour (0-23)
     * - endHour: the stopping hour (0-23)
     * - scheduleDays: the days, Calendar.DAY_OF_WEEK mapped to Monday = 1 ... Sunday = 7.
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
