package com.velvovik.internal.services

import android.content.SharedPreferences

/**
 * Remembers per id which ad formats (their type bits) and banner sizes the app has loaded.
 */
internal object AdUsageStore {

    fun saveFormat(prefs: SharedPreferences, bit: Int, casId: String) {
        addBits(prefs, "adsusedformats$casId", bit)
    }

    fun saveBannerSize(prefs: SharedPreferences, sizeType: Int, casId: String) {
        addBits(prefs, "adsusedbanners$casId", sizeType)
    }

    private fun addBits(prefs: SharedPreferences, key: String, bits: Int) {
        val saved = prefs.getInt(key, 0)
        // The store writes only when the bits add something new; bits are never removed.
        if ((saved or bits) != saved) {
            prefs.edit().putInt(key, saved or bits).apply()
        }
    }
}
