/*
 * Drives one InMobi interstitial placement. Either preload, during bidding, or the main-thread
 * request creates the InMobiInterstitial and stores it. The later load then reuses the same
 * instance. AdEventListener turns SDK callbacks into MediationAgent events, and it passes fetch
 * results to the bidding unit when there is one. showAd shows the ad only when an instance exists
 * and reports it ready.
 */
package com.velvovik.adapters.inmobi

import android.app.Activity
import android.content.Context
import com.velvovik.mediation.MediationAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiInterstitialAgent(
    private val placementId: Long,
    bidding: InMobiBiddingUnit?
) : MediationAgent(placementId.toString()), InMobiBiddingUnit.BiddingAgent {

    /**
     * Shared by preload, load and show; disposeAd clears it.
     */
    private var interstitial: InMobiInterstitial? = null
    /**
     * A null bidding unit means a plain, non-bidding load.
     */
    private val listener = AdEventListener(bidding)

    override fun disposeAd() {
        super.disposeAd()

        interstitial = null
    }

    override val isAdCached: Boolean
        get() = super.isAdCached && interstitial != null

    override fun onRequestMainThread() {
        // Reuses the instance from preload so the fetched bid is the one that gets loaded.
        val interstitial = interstitial ?: createInterstitial(findActivity())
        // With bidding, the instance preloaded earlier is completed through preloadManager.load;
        // otherwise a plain load runs.
        if (listener.bidding != null) {
            interstitial.preloadManager.load()
        } else {
            interstitial.load()
        }
    }

    override fun requestAd() {
        requestMainThread()
    }

    override fun showAd(activity: Activity) {
        val interstitial = interstitial
        // A missing instance or an ad that is not ready is reported as not ready to show.
        if (interstitial == null || !interstitial.isReady) {
            onAdNotReadyToShow()
            return
        }

        interstitial.show()
    }

    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        val interstitial = interstitial
            ?: createInterstitial(context as? Activity ?: findActivity())

        interstitial.preloadManager.preload()
    }

    private inner class AdEventListener(val bidding: InMobiBiddingUnit?) :
        InterstitialAdEventListener() {

        override fun onAdDismissed(ad: InMobiInterstitial) {
            onAdClosed()
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            // The SDK gives no error here, so a bare Exception is reported.
            onAdFailedToShow(Exception())
        }

        override fun onAdDisplayed(ad: InMobiInterstitial, metaInfo: AdMetaInfo) {
            onAdShown()
        }

        override fun onAdFetchFailed(
            ad: InMobiInterstitial,
            status: InMobiAdRequestStatus
        ) {
            // Fetch results matter only to a bidding unit; without one they are dropped.
            bidding?.onFetchFailure(this@InMobiInterstitialAgent, status)
        }

        override fun onRewardsUnlocked(
            ad: InMobiInterstitial,
            rewards: MutableMap<Any, Any>
        ) {
            // Unlocked rewards are reported as completion of the ad.
            onAdCompleted()
        }

        override fun onAdLoadSucceeded(
            ad: InMobiInterstitial,
            metaInfo: AdMetaInfo
        ) {
            creativeIdentifier = metaInfo.creativeID
            onAdLoaded()
        }

        override fun onAdLoadFailed(
            ad: InMobiInterstitial, status: InMobiAdRequestStatus
        ) {
            status.toAdError().also {
                onAdFailedToLoad(it.message, it.code)
            }
        }

        override fun onAdFetchSuccessful(
            ad: InMobiInterstitial, metaInfo: AdMetaInfo
        ) {
            bidding?.onFetchSuccess(this@InMobiInterstitialAgent, metaInfo)
        }

        override fun onAdClicked(
            ad: InMobiInterstitial,
            rewards: Map<Any, Any>
        ) {
            onAdClicked()
        }
    }

    fun createInterstitial(activity: Activity): InMobiInterstitial {
        // The new instance is stored in the field, so a later preload or request reuses it instead
        // of creating another.
        InMobiInterstitial(activity, placementId, listener).also {
            it.setExtras(createExtras(privacySettings))
            interstitial = it
            return it
        }
    }

}
