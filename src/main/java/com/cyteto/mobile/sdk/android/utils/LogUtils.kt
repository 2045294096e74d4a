package com.cyteto.mobile.sdk.android.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Logging of the SDK: messages of an enabled level go to logcat (tag "CyteTo") and to IPLogs.
 */
object LogUtils {
    internal const val TAG = "CyteTo"
    private val levels = HashSet<LogLevel>()

    /** Timestamp used at the start of IPLogs lines, e.g. "2024-05-01 13:45:12.345". */
    fun getCurrentDate(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())

    /** Enables a level; enabling one twice changes nothing. */
    @Synchronized
    fun addLevel(level: LogLevel) {
        levels.add(level)
    }

    @Synchronized
    internal fun isEnabled(level: LogLevel): Boolean = levels.contains(level)
}

/** Logs an error message when the ERROR level is enabled. */
fun LogUtils.error(message: String) {
    if (!isEnabled(LogLevel.ERROR)) return
    Log.e(LogUtils.TAG, message)
    val logs = IPLogs.getInstance()
    synchronized(logs) {
        logs.LOG += (getCurrentDate() + " - ERROR " + message + "\n")
    }
}
