/*
 * Holds one log record: a timestamp string, a message and its LogType.
 */
package com.ixsalor.utils

data class LogEntry(
    @JvmField val timestamp: String,
    @JvmField val message: String,
    @JvmField val type: LogType
)
