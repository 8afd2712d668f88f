/*
 * Connects the LevelPlay SDK to the mediation layer. initAds pushes privacy and mute settings into
 * global SDK state, then starts LevelPlay with this adapter as the init listener. The two init
 * callbacks then settle the base class's initRequest. Each loadAd call builds one loader object
 * for one request, and the banner size is chosen here from the request before its loader is built.
 * Privacy changes after init go through the same onUserPrivacyChanged path that initAds uses.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ironsource.IronSourceAdHelper.toAdError
import com.velvovik.adapters.ironsource.core.IronSourceInterstitialAd
import com.velvovik.adapters.ironsource.core.IronSourceBannerAd
import com.velvovik.adapters.ironsource.core.IronSourceRewardedAd
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.android.CAS
import com.ironsource.mediationsdk.IronSource
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdActivity
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.LevelPlayInitListener

/**
 * Adapter for IronSource Ads through LevelPlay (source 14): banner, interstitial and rewarded
 * units of the LevelPlay ad classes.
 */
class IronSourceAdapter : MediationAdapterBase(), LevelPlayInitListener {

    override fun getActivityClass(): Class<*> {
        return LevelPlayAdActivity::class.java
    }

    override fun getSDKVersion(): String {
        return LevelPlay.getSdkVersion()
    }

    override fun getAdapterVersion(): String {
        return "8.0.0.0"
    }

    override fun initAds(request: MediationInitAdRequest) {
        // Privacy and the mute state are global SDK settings, so they are applied before init.
        onUserPrivacyChanged(request.privacy)
        onMuteAdSoundsChanged(CAS.settings.mutedAdSounds)
        // LevelPlay.init answers asynchronously through onInitSuccess or onInitFailed below,
        // because this adapter is passed as the listener.
        LevelPlay.init(request.context, request.appID, this)
    }

    override fun onInitSuccess() {
        initRequest.onSuccess()
    }

    override fun onInitFailed(error: LevelPlayAdError) {
        // The LevelPlay error is converted with toAdError, so the init request fails with the
        // library's AdError type.
        initRequest.onFailure(error.toAdError())
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // Unknown states are not sent, so the SDK keeps its own defaults for them.
        privacy.hasConsent(config.networkId)?.let { IronSource.setConsent(it) }
        // The Boolean flags are sent as the strings "true" or "false", because setMetaData takes
        // string values here.
        privacy.isOptOutSaleUS?.let { IronSource.setMetaData("do_not_sell", it.toString()) }
        privacy.isAppliesCOPPA?.let { IronSource.setMetaData("is_child_directed", it.toString()) }
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        // Called once from initAds and again whenever the mute state changes, so the SDK metadata
        // follows the current setting.
        IronSource.setMetaData("is_muted", muted.toString())
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        val adSize = request.adSize
        // The adaptive flag is checked first and wins over adSizeId. For example, adSizeId 2 with
        // isAdaptive true still gives an adaptive size of adSize.width. Otherwise ids 1 and 2 pick
        // fixed sizes, and every other id, including 0, falls back to BANNER.
        val size = when {
            adSize.isAdaptive -> LevelPlayAdSize.createAdaptiveAdSize(request.context, adSize.width)
            request.adSizeId == 1 -> LevelPlayAdSize.LARGE
            request.adSizeId == 2 -> LevelPlayAdSize.MEDIUM_RECTANGLE
            else -> LevelPlayAdSize.BANNER
        }
        return IronSourceBannerAd(request, size)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return IronSourceInterstitialAd(request)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return IronSourceRewardedAd(request)
    }
}
