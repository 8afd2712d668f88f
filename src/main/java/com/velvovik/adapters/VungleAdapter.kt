/*
 * Connects the Vungle SDK. Init reports through onSuccess or onError into initRequest, and
 * collectSignals answers the signal request synchronously with the SDK's bidding token.
 * Interstitial and app open share the VungleScreenAd loader built from the request. Rewarded first
 * creates a Vungle RewardedAd and passes it in as well, while the banner and native loaders are
 * created without the request.
 */
package com.velvovik.adapters

import com.velvovik.adapters.vungle.VungleBannerAd
import com.velvovik.adapters.vungle.VungleNativeLoader
import com.velvovik.adapters.vungle.VungleScreenAd
import com.velvovik.adapters.vungle.toAdError
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.vungle.ads.InitializationListener
import com.vungle.ads.RewardedAd
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.VungleActivity

/**
 * Adapter for Vungle banners, interstitials, app open, rewarded and native ads; the SDK starts
 * with the "ApplicationID" setting. Its units bid: the signal is the SDK's bidding token, and the
 * won bid's markup is loaded.
 */
class VungleAdapter : MediationAdapterBase(), InitializationListener {

    override fun getActivityClass(): Class<*> = VungleActivity::class.java

    override fun getSDKVersion(): String = VungleAds.getSdkVersion()

    override fun getAdapterVersion(): String = "7.0.0.0"

    override fun initAds(request: MediationInitAdRequest) {
        // This adapter is the init listener, so the result comes back through onSuccess or
        // onError.
        VungleAds.init(request.context, request.appID, this)
    }

    override fun onSuccess() {
        initRequest.onSuccess()
    }

    override fun onError(error: VungleError) {
        // toAdError maps the VungleError to the library AdError for the failed init.
        initRequest.onFailure(error.toAdError())
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The token is fetched on the calling thread and passed straight to onSuccess; onFailure
        // is not called on this path.
        request.onSuccess(VungleAds.getBiddingToken(request.context))
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // VungleBannerAd is created with no arguments; the request is not passed to it.
        return VungleBannerAd()
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return VungleScreenAd(request)
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        // App open uses the same loader class as interstitial, built the same way from the
        // request.
        return VungleScreenAd(request)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        // The rewarded ad object is made here from the request's context and unit id, then given
        // to the loader together with the request.
        return VungleScreenAd(RewardedAd(request.context, request.unitId), request)
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        return VungleNativeLoader()
    }
}
