package com.velvovik.internal.services

import android.content.SharedPreferences

internal object PrefsUtils {

    /**
     * True when the time in milliseconds stored under [key] lies less than [hours] in the past.
     * A missing or unreadable value is not fresh.
     */
    fun isFresh(prefs: SharedPreferences, key: String, hours: Long): Boolean {
        // A value stored under the key with another type throws ClassCastException; it is treated
        // as missing.
        val time = try {
            prefs.getLong(key, 0L)
        } catch (e: ClassCastException) {
            0L
        }
        if (time <= 0L) return false
        val age = System.currentTimeMillis() - time
        // For example 24 hours allows ages under 86,400,000 ms. A negative age, from a time in the
        // future, is not fresh.
        return age in 0 until hours * 60 * 60 * 1000
    }
}
