/*
 * Adapts an SDK rewarded ad to the mediation screen-ad contract. The constructor registers the
 * adapter as listener and then either reports an ad that is already loaded or loads with the bid
 * response. The request receives one load outcome and is then cleared. Showing, clicks,
 * impressions, closing and earned rewards are forwarded to the listener.
 */
package com.velvovik.adapters.ogury

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryReward
import com.ogury.ad.OguryRewardedAd
import com.ogury.ad.OguryRewardedAdListener
import com.ogury.ad.common.OguryMediation

internal class OguryRewardedAdapter(
    request: MediationRewardedAdRequest,
    mediation: OguryMediation
) : MediationAdBase(), OguryRewardedAdListener, MediationScreenAd, MediationAdLoader {

    private val rewardedAd = OguryRewardedAd(request.context, request.unitId, mediation)
    private var request: MediationRewardedAdRequest? = request

    init {
        rewardedAd.setListener(this)
        // An instance that is already loaded is reported as a success immediately, without another
        // load.
        if (rewardedAd.isLoaded) {
            request.onSuccess(this)
        } else {
            rewardedAd.load(request.bidResponse)
        }
    }

    override fun onAdClicked(ad: OguryRewardedAd) {
        getListener()?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryRewardedAd, error: OguryAdError) {
        if (error.type == OguryAdError.Type.SHOW_ERROR) {
            getListener()?.onAdFailedToShow(this, OguryErrorMapper.toAdError(error))
        } else {
            request?.onFailure(OguryErrorMapper.toAdError(error))
            request = null
        }
    }

    /**
     * The reward object is not forwarded; the listener only learns that a reward was earned.
     */
    override fun onAdRewarded(ad: OguryRewardedAd, reward: OguryReward) {
        getListener()?.onUserEarnedReward(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        if (rewardedAd.isLoaded) {
            rewardedAd.show()
            // The show event is sent right after show() returns, not on an SDK callback.
            listener.onAdShowed(this)
        } else {
            // If the ad is not loaded, the passed listener gets NOT_READY and show() is never
            // called.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onAdClosed(ad: OguryRewardedAd) {
        getListener()?.onAdDismissed(this)
    }

    override fun onAdImpression(ad: OguryRewardedAd) {
        getListener()?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryRewardedAd) {
        request?.onSuccess(this)
        request = null
    }
}
