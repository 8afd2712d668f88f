package com.velvovik.internal.services

import android.util.Log
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.android.CAS
import java.util.WeakHashMap

/**
 * Follows each ad from the start of its impression record ([register]) to the processed
 * impression ([track]).
 */
internal class ImpressionTracker {

    /**
     * Weak keys, so ads that are never tracked do not stay in memory. The value is the register
     * time in milliseconds.
     */
    private val pending = WeakHashMap<MediationAd, Long>()

    fun register(ad: MediationAd) {
        synchronized(pending) {
            pending[ad] = System.currentTimeMillis()
        }
    }

    fun track(ad: MediationAd) {
        // remove makes tracking one-shot: a second track call, or one without register, does
        // nothing.
        val since = synchronized(pending) { pending.remove(ad) } ?: return
        if (CAS.settings.debugMode) {
            Log.println(
                Log.VERBOSE, "CAS.AI",
                "Service: Impression tracked after ${System.currentTimeMillis() - since} ms"
            )
        }
    }
}
