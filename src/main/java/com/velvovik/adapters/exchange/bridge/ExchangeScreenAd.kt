/*
 * Wraps an exchange bid as a full-screen mediation ad, interstitial or rewarded, backed by one
 * ExchangeInterstitial. The constructor fixes the config from the request format and the bid.
 * loadAdUI stores the pending screen request and starts the load, and the load callbacks answer
 * that request once and then clear it. showScreen follows a successful load: it attaches the
 * activity, copies the VAST and muted flags into the interstitial's model, and shows it.
 * Impressions, clicks, and the reward-then-dismiss pair on rewarded close go to the listener.
 */
package com.velvovik.adapters.exchange.bridge

import com.velvovik.adapters.exchange.api.data.ExchangeAdType
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.api.rendering.ExchangeInterstitial
import com.velvovik.adapters.exchange.configuration.ExchangeConfig
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeScreenListener
import com.velvovik.adapters.exchange.rendering.models.ExchangeAdResponse
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.AdFormat

class ExchangeScreenAd @Throws(ExchangeException::class) constructor(
    request: MediationScreenAdRequest,
    private val bid: ExchangeBid
) : MediationAdBase(), MediationScreenAd, MediationAdLoaderUI, ExchangeScreenListener {

    /**
     * This stays null until loadAdUI, because the constructor's request only configures the ad.
     */
    private var screenRequest: MediationScreenAdRequest? = null
    private val interstitial = ExchangeInterstitial(request.context)
    private val config = ExchangeConfig()

    init {
        // Only the REWARDED format is loaded as rewarded; every other format is loaded as
        // non-rewarded.
        config.setRewarded(request.format == AdFormat.REWARDED)
        config.setAdType(if (bid.vast) ExchangeAdType.VAST else ExchangeAdType.INTERSTITIAL)
        config.startVideoMuted = request.isStartVideoMuted
    }

    override fun onLoadSuccess(interstitial: ExchangeInterstitial?, response: ExchangeAdResponse?) {
        screenRequest?.onSuccess(this)
        screenRequest = null
    }

    override fun onLoadFailed(interstitial: ExchangeInterstitial?, error: ExchangeException) {
        screenRequest?.run { ExchangeRequestHelper.fail(this, error) }
        screenRequest = null
    }

    override fun onImpression(interstitial: ExchangeInterstitial?) {
        listener?.onAdImpression(this)
    }

    override fun onClick(interstitial: ExchangeInterstitial?) {
        listener?.onAdClicked(this)
    }

    override fun onAdOpened(interstitial: ExchangeInterstitial?) {
    }

    override fun onAdLeftApp(interstitial: ExchangeInterstitial?) {
    }

    override fun destroy() {
        super.destroy()
        interstitial.destroy()
    }

    override fun onRewardedClose(interstitial: ExchangeInterstitial?) {
        // The reward is sent before the dismissal, so the listener gets onUserEarnedReward first.
        listener?.onUserEarnedReward(this)
        listener?.onAdDismissed(this)
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        screenRequest = request.forScreenAd()
        // The listener is set before load so that the load callbacks reach this object.
        interstitial.setInterstitialViewListener(this)
        interstitial.setPubBackGroundOpacity(1f)
        interstitial.load(config, bid)
    }

    override fun showScreen(listener: MediationAdListener) {
        // Without a UI context, nothing is attached or shown.
        val activity = listener.requireUIContext(this) ?: return
        interstitial.host.attach(activity)
        val model = interstitial.modelHolder.prepareModel()
        model.vast = bid.vast
        model.startVideoMuted = config.startVideoMuted
        // Only the VAST path passes the config, which holds the ad type and the muted flag.
        if (model.vast) {
            interstitial.show(activity, config)
        } else {
            interstitial.show(activity)
        }

    }
}
