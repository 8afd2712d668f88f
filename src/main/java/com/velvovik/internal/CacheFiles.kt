package com.velvovik.internal

import android.content.Context
import java.io.File

internal object CacheFiles {

    /** The cached copy of the settings for [prefSuffix], in the app's cache directory. */
    @JvmStatic
    fun getSettingsFile(context: Context, prefSuffix: String): File {
        // For example, the suffix "_1" gives the file name cas_settings_1.json.
        return File(context.cacheDir, "cas_settings$prefSuffix.json")
    }
}
