/*
 * Connects the Ogury SDK. initAds starts it with this adapter as the start listener, and onStarted
 * or onFailed settles initRequest. Each loadAd passes the request, together with one shared
 * OguryMediation instance, to a format-specific loader.
 */
package com.velvovik.adapters

import com.velvovik.adapters.ogury.OguryBannerAdapter
import com.velvovik.adapters.ogury.OguryErrorMapper
import com.velvovik.adapters.ogury.OguryInterstitialAdapter
import com.velvovik.adapters.ogury.OguryRewardedAdapter
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.android.CAS
import com.ogury.ad.OguryAdActivity
import com.ogury.ad.common.OguryMediation
import com.ogury.core.OguryError
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryOnStartListener

/**
 * Adapter for Ogury banners, interstitials and rewarded ads; the SDK starts with the app id
 * setting as its asset key, and every ad names this mediation through one [OguryMediation].
 */
class OguryAdapter : MediationAdapterBase(), OguryOnStartListener {

    /**
     * Created once per adapter on first use; Kotlin's default lazy is synchronized, so concurrent
     * loads still share a single instance.
     */
    private val mediation by lazy { OguryMediation("CAS", CAS.getSDKVersion(), adapterVersion) }

    override fun getActivityClass(): Class<*> = OguryAdActivity::class.java

    override fun getSDKVersion(): String = Ogury.getSdkVersion()

    override fun getAdapterVersion(): String = "6.0.0.0"

    override fun initAds(request: MediationInitAdRequest) {
        // No privacy or mute settings are applied before start; the reply comes through onStarted
        // or onFailed.
        Ogury.start(request.context, request.appID, this)
    }

    override fun onStarted() {
        initRequest.onSuccess()
    }

    override fun onFailed(error: OguryError) {
        // OguryErrorMapper turns the SDK error into the library AdError for the failed init.
        initRequest.onFailure(OguryErrorMapper.toAdError(error))
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        return OguryBannerAdapter(request, mediation)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return OguryInterstitialAdapter(request, mediation)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return OguryRewardedAdapter(request, mediation)
    }
}
