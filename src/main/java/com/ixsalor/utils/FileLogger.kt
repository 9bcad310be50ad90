/*
 * A singleton that echoes log messages to Logcat and appends them as timestamped lines to one text
 * file in the app's internal files directory. init must run first: it sets that file, deletes it
 * when it is over 2 MB, and writes a session header. Until then writeRaw returns at once, so log
 * and logError reach only Logcat and crashReport writes nothing. All file appends pass through
 * writeRaw under one lock. getLogContent reads back the start of the file, and exportToDownloads
 * copies that text into a new timestamped file in the shared Downloads folder.
 */
package com.ixsalor.utils

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlin.math.min

/**
 * FileLogger — write logs to file for crash investigation.
 *
 * Usage:
 *   FileLogger.log("IxsaLor", "Receiver started")
 *   FileLogger.logError("IxsaLor", "Crash!", exception)
 *   FileLogger.exportToDownloads(context)
 */
object FileLogger {

    /**
     * Stays null until init, and writeRaw checks it before each append.
     */
    private var logFile: File? = null
    /**
     * Gives millisecond timestamps for file lines, always formatted from LocalDateTime.now().
     */
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
    private val writeLock = Any()
    private var lastWriteTime = 0L

    /** Initialize log file */
    fun init(context: android.content.Context) {
        try {
            // Internal storage (always accessible)
            logFile = File(context.filesDir, "ixsalor_log.txt")
            // Rotate if > 2MB
            if (logFile!!.exists() && logFile!!.length() > 2 * 1024 * 1024) {
                logFile?.delete() // Simple rotation — delete old
            }
            writeRaw("=== PinPilot session started ${dateFormat.format(LocalDateTime.now())} ===")
            Log.i("FileLogger", "Initialized: ${logFile?.absolutePath}")
        } catch (e: Exception) {
            // Only logged to Logcat; logFile may already be set, so later writes can still work.
            Log.e("FileLogger", "Init error: ${e.message}")
        }
    }

    /** Write log message (levels: D, I, W, E) */
    fun log(tag: String, message: String, level: String = "I") {
        val line = "[${dateFormat.format(LocalDateTime.now())}] [$level] [$tag] $message"
        // Any other string, including lowercase "e", maps to INFO, while the file line keeps the
        // string as given.
        val logLevel = when (level) {
            "E" -> Log.ERROR
            "W" -> Log.WARN
            "D" -> Log.DEBUG
            else -> Log.INFO
        }
        // Logcat gets the bare message; the timestamp and level prefix go only to the file.
        Log.println(logLevel, tag, message)
        writeRaw(line)
    }

    /** Write error with stack trace */
    fun logError(tag: String, message: String, throwable: Throwable? = null) {
        val line = "[${dateFormat.format(LocalDateTime.now())}] [E] [$tag] $message"
        Log.e(tag, message, throwable)
        writeRaw(line)
        if (throwable != null) {
            // This is a second locked write, so a line from another thread can land between the
            // message and its trace.
            writeRaw(getStackTrace(throwable))
        }
    }

    /** Write crash report */
    fun crashReport(throwable: Throwable) {
        // The leading newline leaves a blank line before the header in the file.
        val header = "\n========== CRASH REPORT ${dateFormat.format(LocalDateTime.now())} =========="
        writeRaw(header)
        writeRaw(getStackTrace(throwable))
        writeRaw("=".repeat(60))
    }

    fun getLogFile(): File? = logFile

    /** Read log file content from the start, whole lines until about maxChars are read */
    fun getLogContent(maxChars: Int = 5000): String {
        return try {
            val file = logFile ?: return "No log file"
            file.bufferedReader().use { reader ->
                val sb = StringBuilder(min(maxChars, 50000))
                var total = 0
                // The check runs before each line, so output can pass maxChars by up to one line:
                // with maxChars 5000 and total at 4990, a 100-char line ends at 5091. A maxChars
                // of zero or less returns an empty string.
                while (total < maxChars) {
                    val line = reader.readLine() ?: break
                    sb.append(line)
                    sb.append('\n')
                    // The extra 1 counts the newline added above.
                    total += line.length + 1
                }
                sb.toString()
            }
        } catch (e: Exception) {
            "Error reading log: ${e.message}"
        }
    }

    /** Export log to Downloads folder (accessible via file manager) */
    fun exportToDownloads(context: android.content.Context): File? {
        return try {
            // Uses the default 5000 chars, so only the start of the log is exported.
            val content = getLogContent()
            // Second precision, so two exports in the same second get the same name.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val fileName = "ixsalor_log_$timestamp.txt"
            
            // Save to Downloads using MediaStore (Android 10+)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                val values = android.content.ContentValues().apply {
                    put(android.provider.MediaStore.Downloads.DISPLAY_NAME, fileName)
                    put(android.provider.MediaStore.Downloads.MIME_TYPE, "text/plain")
                    put(android.provider.MediaStore.Downloads.RELATIVE_PATH, android.os.Environment.DIRECTORY_DOWNLOADS)
                }
                val resolver = context.contentResolver
                val uri = resolver.insert(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                // If insert returns null, nothing is written, but the File below is still
                // returned.
                uri?.let { 
                    resolver.openOutputStream(it)?.use { os ->
                        os.write(content.toByteArray(Charsets.UTF_8))
                    }
                }
                // Built from the public Downloads path and the requested name, not from the
                // inserted uri.
                File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS), fileName)
            } else {
                // Legacy — save to public Downloads
                @Suppress("DEPRECATION")
                val downloads = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOWNLOADS)
                @Suppress("DEPRECATION")
                File(downloads, fileName).also { f ->
                    f.outputStream().use { os ->
                        os.write(content.toByteArray(Charsets.UTF_8))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("FileLogger", "Export error: ${e.message}")
            // Any failure gives null to the caller.
            null
        }
    }

    /** Low-level write */
    fun writeRaw(line: String) {
        try {
            val file = logFile ?: return
            synchronized(writeLock) {
                // appendText opens, writes and closes the file on each call, and creates it if it
                // does not exist.
                file.appendText("$line\n")
                lastWriteTime = System.currentTimeMillis()
            }
        } catch (e: Exception) {
            Log.e("FileLogger", "Write error: ${e.message}")
        }
    }

    /** Get full stack trace as string */
    fun getStackTrace(throwable: Throwable): String {
        val sw = java.io.StringWriter()
        val pw = java.io.PrintWriter(sw)
        throwable.printStackTrace(pw)
        return sw.toString()
    }
}
