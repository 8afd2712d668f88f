package com.velvovik.adapters

import com.velvovik.adapters.exchange.bridge.ExchangeBannerAd
import com.velvovik.adapters.exchange.bridge.ExchangeScreenAd
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

/**
 * Adapter for the own exchange (source 8): it renders the markup of a won bid, in an ad view for
 * banners and full screen for interstitial and rewarded.
 */
class ExchangeAdapter : MediationAdapterBase() {

    override fun getActivityClass(): Class<*> {
        // The exchange renders in the app's own activity.
        throw ClassNotFoundException()
    }

    override fun getSDKVersion(): String = CAS.getSDKVersion()

    override fun getAdapterVersion(): String = CAS.getSDKVersion()

    override fun initAds(request: MediationInitAdRequest) {
        // There is no SDK to start, so init succeeds at once.
        request.onSuccess()
    }

    /** The exchange bids without a network signal. */
    override fun collectSignals(request: MediationAdSignalRequest) {
        request.onSuccess("")
    }

    /**
     * A null from createBid means the request has already been failed.
     */
    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? =
        createBid(request)?.let { ExchangeBannerAd(request, it) }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? =
        createBid(request)?.let { ExchangeScreenAd(request, it) }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? =
        createBid(request)?.let { ExchangeScreenAd(request, it) }

    /**
     * The bid of the request's markup, with the size the bid gave ("cas_exchange_w" and
     * "cas_exchange_h", 0 when missing) and VAST when the markup is a VAST document.
     */
    private fun createBid(request: MediationAdUnitRequest): ExchangeBid? {
        val markup = request.bidResponse
        if (markup.isNullOrEmpty()) {
            // Without markup there is nothing to render, so the request fails with code 0.
            request.onFailure(AdError(0, "Supported requests with Bid response only"))
            return null
        }
        return ExchangeBid(markup).apply {
            // A value that is not a number counts as missing. For example, 320.0 gives 320.
            width = (request.getParameter("cas_exchange_w") as? Number)?.toInt() ?: 0
            height = (request.getParameter("cas_exchange_h") as? Number)?.toInt() ?: 0
            // Leading whitespace is ignored. Because && binds tighter than ||, an XML prolog
            // counts only when a <VAST tag follows.
            vast = markup.trimStart().let { it.startsWith("<VAST") || it.startsWith("<?xml") && it.contains("<VAST") }
        }
    }
}
