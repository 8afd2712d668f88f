package com.velvovik.internal.consent

import android.content.SharedPreferences
import java.lang.ref.WeakReference

/**
 * The default preferences, where consent platforms store the IAB values, cached weakly for all
 * readers.
 */
internal object ConsentPrefs {

    /**
     * Null until set; get() also gives null once the preferences are collected.
     */
    @Volatile
    var preferencesRef: WeakReference<SharedPreferences>? = null
}
