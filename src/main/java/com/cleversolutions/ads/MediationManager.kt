/*
 * Drives the full-screen ads of one manager id. Loads are requested with loadInterstitial or
 * loadRewardedAd, and results arrive through the handlers added to onAdLoadEvent. A loaded ad is
 * then shown with a per-show AdCallback.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.velvovik.sdk.base.CASEvent

/**
 * The manager of one app id: full-screen ads and return-to-app ads.
 */
interface MediationManager {
    val managerID: String
    val onAdLoadEvent: CASEvent<AdLoadCallback>
    var lastPageAdContent: LastPageAdContent?

    fun isDemoAdMode(): Boolean

    fun isEnabled(type: AdType): Boolean

    fun setEnabled(type: AdType, enabled: Boolean)

    fun isInterstitialReady(): Boolean

    fun isRewardedAdReady(): Boolean

    fun isFullscreenAdVisible(): Boolean

    fun loadInterstitial()

    fun loadRewardedAd()

    fun showInterstitial(activity: Activity, callback: AdCallback?)

    fun showRewardedAd(activity: Activity, callback: AdCallback?)

    fun skipNextAppReturnAds()

    fun disableAppReturnAds()

    fun enableAppReturnAds(callback: AdCallback)
}
