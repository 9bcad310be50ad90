/*
 * The kinds of log entry, from plain INFO through actions to ERROR.
 */
package com.ixsalor.utils

enum class LogType { INFO, LIKED, POSTED, FOLLOWED, UNFOLLOWED, ERROR }
