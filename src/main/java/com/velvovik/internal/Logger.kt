package com.velvovik.internal

import android.util.Log

internal object Logger {

    /** Prints [message] followed by [detail] (e.g. a formatted error) under [tag]. */
    @JvmStatic
    fun log(message: String, detail: String, priority: Int, tag: String) {
        // No separator is added, so detail must bring its own, e.g. ": reason".
        Log.println(priority, tag, message + detail)
    }
}
