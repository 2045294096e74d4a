package com.cyteto.mobile.sdk.android.utils

/**
 * The SDK's running log, one line per event, sent along with error reports (and then cleared).
 * Keeps at most the last [MAX_LENGTH] characters.
 */
class IPLogs private constructor() {
    companion object {
        private const val MAX_LENGTH = 20_000
        private val instance = IPLogs()

        @JvmStatic
        fun getInstance(): IPLogs = instance
    }

    var LOG: String = ""
        @Synchronized get
        @Synchronized set(value) {
            field = if (value.length > MAX_LENGTH) value.substring(value.length - MAX_LENGTH) else value
        }

    /** Appends under the same lock as LOG's getter and setter, so two threads lose no line. */
    @Synchronized
    fun append(text: String) {
        LOG += text
    }
}
