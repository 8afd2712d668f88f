/*
 * Connects the Bigo Ads SDK to the mediation base. initAds builds a config from the request's app
 * id and starts the SDK with this adapter as its init listener. Success is reported from
 * onInitialized, not from initAds. Each loadAd override returns a new Bigo loader for the
 * request's unit id. Rewarded uses the reward-video loader and app open uses the splash loader.
 * getActivityClass names the SDK's own ad activity.
 */
package com.velvovik.adapters

import com.velvovik.adapters.bigo.BigoBannerAdapter
import com.velvovik.adapters.bigo.BigoInterstitialAdapter
import com.velvovik.adapters.bigo.BigoNativeAdapter
import com.velvovik.adapters.bigo.BigoRewardVideoAdapter
import com.velvovik.adapters.bigo.BigoSplashAdapter
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdActivity
import sg.bigo.ads.api.AdConfig

/**
 * Adapter for Bigo Ads (source 19): banner, interstitial, rewarded, native and app open.
 */
class BigoAdapter : MediationAdapterBase(), BigoAdSdk.InitListener {

    override fun getActivityClass(): Class<*> {
        return AdActivity::class.java
    }

    override fun getSDKVersion(): String {
        return BigoAdSdk.getSDKVersionName()
    }

    override fun getAdapterVersion(): String {
        // A fixed version of this adapter, separate from the SDK version read above.
        return "5.3.0.0"
    }

    override fun initAds(request: MediationInitAdRequest) {
        val config = AdConfig.Builder().setAppId(request.appID).build()
        // Because the adapter itself is the listener, the SDK's completion arrives in
        // onInitialized below.
        BigoAdSdk.initialize(request.context, config, this)
    }

    override fun onInitialized() {
        // Init success is reported from this callback, so requests wait for SDK init.
        initRequest.onSuccess()
    }

    /**
     * Asks the SDK directly instead of keeping a flag of its own.
     */
    override fun isInitialized(): Boolean {
        return BigoAdSdk.isInitialized()
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // The request is used only for its unit id; the other loadAd overrides follow the same
        // shape.
        return BigoBannerAdapter(request.unitId)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return BigoInterstitialAdapter(request.unitId)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return BigoRewardVideoAdapter(request.unitId)
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        return BigoNativeAdapter(request.unitId)
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        return BigoSplashAdapter(request.unitId)
    }
}
