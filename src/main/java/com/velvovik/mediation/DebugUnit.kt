package com.velvovik.mediation

import android.util.Log

/**
 * A part of the library that writes its own log lines, prefixed with [logTag].
 */
interface DebugUnit {
    val logTag: String

    /**
     * All units share one log tag, so the unit's logTag goes into the message to tell the lines
     * apart.
     */
    fun logInfo(message: String) {
        Log.println(Log.INFO, "CAS.AI", "$logTag: $message")
    }

    fun logError(message: String) {
        Log.println(Log.ERROR, "CAS.AI", "$logTag: $message")
    }
}
