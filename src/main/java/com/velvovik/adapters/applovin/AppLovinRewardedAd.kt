/*
 * Rewarded form of AppLovinScreenAd. Loads that carry a bid token use the parent's ad service
 * path; zone loads preload an AppLovinIncentivizedInterstitial instead. At show time this object
 * is passed as every listener. A reward flag is cleared on each show, set by the video-ended
 * callback and read when the ad is hidden, so the reward is reported before the dismissal and only
 * after a full watch.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.velvovik.adapters.applovin.core.AdLoadReporter
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**@suppress*/
class AppLovinRewardedAd(zone: String)
    : AppLovinScreenAd(zone), AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

    private var rewardGranted = false
    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null

    /**
     * Order matters: the reward goes out before super.adHidden reports onAdDismissed.
     */
    override fun adHidden(ad: AppLovinAd) {
        if (rewardGranted) {
            listener?.onUserEarnedReward(this)
        }
        super.adHidden(ad)
    }

    override fun destroy() {
        super.destroy()

        incentivizedAd = null
    }

    /**
     * The preload's callbacks are the parent's adReceived and failedToReceiveAd, which complete
     * the stored request; getSdk()!! throws if no SDK is available.
     */
    override fun loadAd(request: MediationAdUnitRequest) {
        if (request.bidResponse != null)
            return super.loadAd(request)

        // Stored here because this path skips the parent's loadAd, and the parent's callbacks read
        // it.
        this.request = request

        incentivizedAd = AppLovinIncentivizedInterstitial.create(
            unitId, AdLoadReporter.getSdk()!!).apply {
            preload(this@AppLovinRewardedAd)
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = ad
        val sdk = AdLoadReporter.getSdk()
        if (ad == null || sdk == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        // Stops without a callback when requireUIContext gives null.
        val context = listener.requireUIContext(this) ?: return

        // Cleared so a full watch from an earlier show cannot grant this one.
        rewardGranted = false
        val incentivizedAd = incentivizedAd
        // A zone load leaves a preloaded instance to show directly; after a bid-token load there
        // is none, so one is created and shown with the ad the parent loaded.
        if (incentivizedAd != null) {
            incentivizedAd.show(context, this, this, this, this)
        } else {
            val created = AppLovinIncentivizedInterstitial.create(unitId, sdk)
            this.incentivizedAd = created
            created?.show(
                ad, context, this, this, this, this)
        }
    }

    override fun videoPlaybackBegan(ad: AppLovinAd) {
    }

    override fun videoPlaybackEnded(
        ad: AppLovinAd,
        percentViewed: Double,
        fullyWatched: Boolean
    ) {
        // The last playback decides; a partial view sets the flag to false.
        rewardGranted = fullyWatched
    }

    override fun userOverQuota(ad: AppLovinAd, response: MutableMap<Any?, Any?>) {
    }

    override fun userRewardRejected(ad: AppLovinAd, response: MutableMap<Any?, Any?>) {
    }

    override fun validationRequestFailed(ad: AppLovinAd, responseCode: Int) {
    }

    override fun userRewardVerified(ad: AppLovinAd, response: MutableMap<Any?, Any?>) {
    }
}
