package com.ixsalor.utils

/** The counters MainActivity shows; LogManager keeps one shared instance. */
class AutomationStats {
    var likes = 0
    var posts = 0
    var follows = 0
    var unfollows = 0
    var errors = 0

    fun total(): Int = likes + posts + follows + unfollows + errors
}
