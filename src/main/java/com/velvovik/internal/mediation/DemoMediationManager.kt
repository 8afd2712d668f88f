/*
 * A MediationManager that does nothing: it reports demo mode, treats every ad type as disabled and
 * no ad as ready or visible, and ignores every load, show and app-return call. ManagerBuilderImpl
 * returns it for secondary processes, and for an empty CAS ID when a completion listener is set.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager

internal class DemoMediationManager(override val managerID: String) : MediationManager {

    /**
     * Listeners can subscribe, but nothing in this class ever raises the event.
     */
    override val onAdLoadEvent = CASEvent<AdLoadCallback>()

    override var lastPageAdContent: LastPageAdContent? = null
    override fun isDemoAdMode(): Boolean = true

    /**
     * The call is ignored, so isEnabled keeps returning false for every type.
     */
    override fun setEnabled(type: AdType, enabled: Boolean) {
    }

    override fun isEnabled(type: AdType): Boolean = false
    override fun isInterstitialReady(): Boolean = false
    override fun isRewardedAdReady(): Boolean = false
    override fun isFullscreenAdVisible(): Boolean = false

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
    }

    override fun loadInterstitial() {
    }

    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
    }

    override fun loadRewardedAd() {
    }

    override fun skipNextAppReturnAds() {
    }

    override fun disableAppReturnAds() {
    }

    override fun enableAppReturnAds(callback: AdCallback) {
    }
}
