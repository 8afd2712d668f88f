/*
 * Connects the mediation framework to the Yso Network SDK for banner, interstitial and rewarded
 * ads that are loaded only from bid responses. Init and signal collection delegate straight to
 * YsoNetwork. Each loadAd first checks for a bid response, then creates a format-specific loader,
 * hands it to YsoNetwork as the load callback and returns it.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ysonetwork.YsoBannerAdLoader
import com.velvovik.adapters.ysonetwork.YsoInterstitialAdLoader
import com.velvovik.adapters.ysonetwork.YsoRewardedAdLoader
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.webview.YNWebViewActivity

/**
 * Adapter for Yso Network Interstitial and Rewarded as well as Banner
 *
 * **ADAPTER VERSION**: 1.2.7.0
 */
class YsoNetworkAdapter : MediationAdapterBase() {
    override fun getActivityClass(): Class<*> {
        return YNWebViewActivity::class.java
    }

    override fun getSDKVersion(): String = YsoNetwork.getSdkVersion()

    override fun getAdapterVersion(): String = "1.2.7.0"

    override fun initAds(request: MediationInitAdRequest) {
        // Any exception from YsoNetwork.initialize becomes a failure with code 0 and the exception
        // text; success is reported as soon as the call returns.
        try {
            YsoNetwork.initialize(request.context)
            request.onSuccess()
        } catch (t: Throwable) {
            request.onFailure(AdError(0, t.toString()))
        }
    }

    override fun isInitialized(): Boolean {
        return YsoNetwork.isInitialize()
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // Requests without a bid response are failed inside checkBidResponse and get a null
        // loader; the same loader object is both returned and given to the SDK to receive load
        // events.
        if (checkBidResponse(request)) {
            val loader = YsoBannerAdLoader(request)
            YsoNetwork.bannerLoad(request.unitId, request.bidResponse, loader)
            return loader
        }
        return null
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        if (checkBidResponse(request)) {
            val loader = YsoInterstitialAdLoader(request)
            YsoNetwork.interstitialLoad(request.unitId, request.bidResponse, loader)
            return loader
        }
        return null
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        if (checkBidResponse(request)) {
            val loader = YsoRewardedAdLoader(request)
            YsoNetwork.rewardedLoad(request.unitId, request.bidResponse, loader)
            return loader
        }
        return null
    }

    override fun supportBidding(): Int {
        return 9223
    }

    /**
     * Fails the request with code 0 and returns false when bidResponse is null, so callers can
     * return early.
     */
    private fun checkBidResponse(request: MediationAdUnitRequest): Boolean {
        if (request.bidResponse == null) {
            request.onFailure(AdError(0, "Supported requests with Bid response only"))
            return false
        }
        return true
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // A null signal from YsoNetwork fails the request with code 0 and no message.
        val signal = YsoNetwork.getSignal()
        if (signal != null) {
            request.onSuccess(signal)
        } else {
            request.onFailure(AdError(0))
        }
    }
}
