/*
 * Wraps a Vungle full-screen ad for the mediation core. By default this is an interstitial; any
 * BaseFullscreenAd can be passed in, such as a rewarded one. Building the object starts the load:
 * init makes this object the listener, gives rewarded ads the targeting user ID, and loads with
 * the request's bid response. The load result goes to the request once. Later play events (start,
 * end, click, reward, impression, failure) go to the listener held by the base class, and
 * showScreen plays the ad in the listener's current activity.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.android.CAS
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseFullscreenAd
import com.vungle.ads.InterstitialAd
import com.vungle.ads.RewardedAd
import com.vungle.ads.RewardedAdListener
import com.vungle.ads.VungleError

internal open class VungleScreenAd(
    ad: BaseFullscreenAd,
    request: MediationScreenAdRequest
) : MediationAdBase(), RewardedAdListener, MediationScreenAd, MediationAdLoader {

    private val fullscreenAd: BaseFullscreenAd = ad
    /**
     * Nullable so that the first load result clears it and later load callbacks reach nothing.
     */
    private var request: MediationScreenAdRequest? = request

    /**
     * Without a given ad, an interstitial is created for the request's unit id.
     */
    constructor(request: MediationScreenAdRequest) : this(
        InterstitialAd(request.context, request.unitId), request
    )

    init {
        fullscreenAd.adListener = this
        // Only rewarded ads get the user ID, and only when the targeting options hold one.
        if (fullscreenAd is RewardedAd) {
            CAS.targetingOptions.userID?.let {
                fullscreenAd.userId = it
            }
        }
        // Here request is the constructor parameter, not the field, and the load starts only after
        // the listener is set.
        fullscreenAd.load(request.bidResponse)
    }

    override fun showScreen(listener: MediationAdListener) {
        // activityOrNull may give null, which is passed to play as it is.
        fullscreenAd.play(listener.contextService.activityOrNull)
    }

    override fun destroy() {
        super.destroy()
        fullscreenAd.adListener = null
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        creativeId = baseAd.creativeId
        request?.onSuccess(this)
        request = null
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        request?.onFailure(adError.toAdError())
        request = null
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailedToShow(this, adError.toAdError())
    }

    override fun onAdStart(baseAd: BaseAd) {
        // Vungle's start and end events map to shown and dismissed.
        listener?.onAdShowed(this)
    }

    override fun onAdEnd(baseAd: BaseAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdRewarded(baseAd: BaseAd) {
        listener?.onUserEarnedReward(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
        // Do nothing
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }
}
