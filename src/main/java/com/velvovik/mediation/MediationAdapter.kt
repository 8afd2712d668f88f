package com.velvovik.mediation

import com.velvovik.mediation.core.MediationAdapterBase
import com.cleversolutions.ads.AdSize

/**
 * Adapter of the older agent API: it may build one [MediationAgent] per unit before the typed
 * loadAd calls are tried. The defaults throw [NotImplementedError], which makes the request use
 * loadAd instead; a null agent does the same.
 */
abstract class MediationAdapter : MediationAdapterBase() {

    /**
     * Throws by default on purpose: the exception is the signal to use loadAd, so an override must
     * not call super.
     */
    open fun initInterstitial(info: MediationInfo): MediationAgent? {
        throw NotImplementedError("Interstitial agent")
    }

    open fun initRewarded(info: MediationInfo): MediationAgent? {
        throw NotImplementedError("Rewarded agent")
    }

    /**
     * The same fallback to loadAd applies to banners; size is the requested banner size.
     */
    open fun initBanner(info: MediationInfo, size: AdSize): MediationAgent? {
        throw NotImplementedError("Banner agent")
    }
}
