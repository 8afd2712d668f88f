package com.cleversolutions.ads

/**
 * Load results of the manager's interstitial and rewarded ads.
 */
interface AdLoadCallback {
    fun onAdLoaded(type: AdType)

    /**
     * The failure arrives as text, not as an AdError with a code.
     */
    fun onAdFailedToLoad(type: AdType, error: String)
}
