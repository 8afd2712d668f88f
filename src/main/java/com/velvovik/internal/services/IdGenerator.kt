/*
 * Returns a random UUID string that is read from the library's preferences file, or created and
 * stored there on the first call, then cached in memory so later calls skip the preferences.
 */
package com.velvovik.internal.services

import android.content.Context
import com.velvovik.mediation.ContextService
import java.util.UUID

/**
 * A random user id for the app install, kept in the library's preferences.
 */
internal object IdGenerator {

    @Volatile
    private var id: String? = null

    fun generate(contextService: ContextService): String {
        id?.let { return it }
        synchronized(this) {
            // Checked again under the lock so that two first callers create and store only one id.
            id?.let { return it }
            val prefs = contextService.application
                .getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)
            val saved = prefs.getString("prefs_generated_id", null)
            val newId = if (saved.isNullOrEmpty()) {
                UUID.randomUUID().toString().also {
                    prefs.edit().putString("prefs_generated_id", it).apply()
                }
            } else saved
            id = newId
            return newId
        }
    }
}
