package com.velvovik.internal.content.screen

import com.cleversolutions.ads.AdError

/**
 * The result of one app open ad load; AppOpenAdContent calls it once and then drops it.
 */
internal interface AppOpenLoadCallback {
    /**
     * Called on success; no other call follows for that load.
     */
    fun onAdLoaded()

    /**
     * Called instead of onAdLoaded when the load fails.
     */
    fun onAdFailedToLoad(error: AdError)
}
