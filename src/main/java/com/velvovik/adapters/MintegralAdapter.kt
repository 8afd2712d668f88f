/*
 * Connects the Mintegral SDK. initAds applies the privacy flags and then starts the SDK, and the
 * SDK's init listener callbacks settle initRequest. Each loadAd builds a loader from the request's
 * unit id and a placement read by the private placementId extension. Native loading is started
 * here rather than in the loader's caller, and the choice between bid and non-bid loading is made
 * from the request.
 */
package com.velvovik.adapters

import com.velvovik.adapters.mintegral.MintegralAdHelper
import com.velvovik.adapters.mintegral.MintegralBannerAd
import com.velvovik.adapters.mintegral.MintegralInterstitial
import com.velvovik.adapters.mintegral.MintegralNativeLoader
import com.velvovik.adapters.mintegral.MintegralRewardedVideo
import com.velvovik.adapters.mintegral.MintegralSplashAd
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.mbridge.msdk.activity.MBCommonActivity
import com.mbridge.msdk.out.MBridgeSDK

/**
 * Adapter for Mintegral (source 23). The SDK starts with the app id and the "appkey" of the
 * settings; each ad loads with its unit id and the placement of "<format field>_placement". Ads
 * read the mute state when they load.
 */
class MintegralAdapter : MediationAdapterBase(), MBridgeSDK.InitListener {

    override fun getActivityClass(): Class<*> {
        return MBCommonActivity::class.java
    }

    override fun getSDKVersion(): String = MBridgeSDK.getSDKVersion()

    override fun getAdapterVersion(): String = "1.0.0.0"

    override fun initAds(request: MediationInitAdRequest) {
        // Privacy flags are set before init, so the SDK starts with them.
        onUserPrivacyChanged(request.privacy)
        // A missing "appkey" parameter becomes an empty string through orEmpty, so init is still
        // called rather than skipped. The SDK's reply arrives in onInitSuccess or onInitFail.
        MBridgeSDK.init(request.context, request.appID, request.getStrParameter("appkey").orEmpty(), this)
    }

    override fun onInitSuccess() {
        initRequest.onSuccess()
    }

    override fun onInitFail(msg: String?) {
        // msg may be null, and it is handed to MintegralAdHelper.toAdError unchanged.
        initRequest.onFailure(MintegralAdHelper.toAdError(msg))
    }

    /**
     * The init state is read from the SDK itself, not from whether onInitSuccess has run.
     */
    override fun isInitialized(): Boolean = MBridgeSDK.isInitialized()

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // Unknown flags are left as the SDK has them.
        privacy.hasConsent(23)?.let { MBridgeSDK.setConsentStatus(it) }
        privacy.isOptOutSaleUS?.let { MBridgeSDK.setDoNotTrackStatus(it) }
        privacy.isAppliesCOPPA?.let { MBridgeSDK.setCoppaStatus(it) }
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // The banner, interstitial, rewarded and app open loaders get only the unit id and the
        // placement, not the request object.
        return MintegralBannerAd(request.unitId, request.placementId())
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return MintegralInterstitial(request.unitId, request.placementId())
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return MintegralRewardedVideo(request.unitId, request.placementId())
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        return MintegralSplashAd(request.unitId, request.placementId())
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        val loader = MintegralNativeLoader()
        // A bid response on the request selects loadBid; without one, the ordinary load is used.
        // The same loader whose load was started is then returned to the caller.
        if (request.bidResponse != null) {
            loader.loadBid(request, request.placementId())
        } else {
            loader.load(request, request.placementId())
        }
        return loader
    }

    private fun MediationAdUnitRequest.placementId(): String? {
        // The key is built from the format's field name; if format.field were "banner", the key
        // would be "banner_placement". An absent parameter gives null, and the loaders then
        // receive a null placement.
        return getStrParameter("${format.field}_placement")
    }
}
