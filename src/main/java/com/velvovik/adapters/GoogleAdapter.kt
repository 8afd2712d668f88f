/*
 * Connects Google Mobile Ads to the mediation base. initAds applies the COPPA tag and mute state
 * globally, then starts the SDK. The pending init request succeeds in onInitializationComplete,
 * which also sets the flag that isInitialized reads. Later privacy and mute changes go through the
 * same global setters. For bidding, collectSignals maps the request's format to a Google format,
 * builds an ad request and returns the generated query string as the signal. Each loadAd returns a
 * new format-specific loader and does not read the request.
 */
package com.velvovik.adapters

import com.velvovik.adapters.google.GoogleAppOpenLoader
import com.velvovik.adapters.google.GoogleBannerLoader
import com.velvovik.adapters.google.GoogleInterstitialLoader
import com.velvovik.adapters.google.GoogleNativeLoader
import com.velvovik.adapters.google.GoogleRewardedLoader
import com.velvovik.adapters.google.buildAdRequest
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.query.QueryInfo
import com.google.android.gms.ads.query.QueryInfoGenerationCallback

/**
 * Adapter for Google Mobile Ads: AdMob units (source 0) and Ad Manager units, whose ids start
 * with '/' (source 30).
 */
class GoogleAdapter : MediationAdapterBase(), OnInitializationCompleteListener {

    /**
     * Written from the SDK's init callback and read by isInitialized; volatile makes that write
     * visible to other threads.
     */
    @Volatile
    private var initialized = false

    override fun getActivityClass(): Class<*> {
        return AdActivity::class.java
    }

    override fun getSDKVersion(): String {
        return MobileAds.getVersion().toString()
    }

    override fun getAdapterVersion(): String {
        return "24.0.0.0"
    }

    override fun initAds(request: MediationInitAdRequest) {
        // COPPA and the mute state are global SDK settings, so they are applied before init;
        // consent and do-not-sell go with each ad request.
        onUserPrivacyChanged(request.privacy)
        MobileAds.setAppMuted(CAS.settings.mutedAdSounds)
        MobileAds.initialize(request.context, this)
    }

    override fun onInitializationComplete(status: InitializationStatus) {
        // Set before onSuccess, so anything reacting to success already sees isInitialized return
        // true.
        initialized = true
        // Init success is reported from this callback, so requests wait for SDK init.
        initRequest.onSuccess()
    }

    override fun isInitialized(): Boolean {
        return initialized
    }

    /**
     * Starts from the current configuration with toBuilder, so settings already applied, such as
     * test device ids, are kept and only the child-directed tag changes.
     */
    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        // An unknown COPPA state leaves the child-directed tag unspecified.
        val childDirected = when (privacy.isAppliesCOPPA) {
            true -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            false -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE
            null -> RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED
        }
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(childDirected)
                .build()
        )
    }

    /**
     * Keeps the SDK's global mute in step with later changes; initAds sets the first value.
     */
    override fun onMuteAdSoundsChanged(muted: Boolean) {
        MobileAds.setAppMuted(muted)
    }

    /**
     * Formats that can bid: the OR of five format bits, one for each loader returned below.
     */
    override fun supportBidding(): Int {
        return AdFormat.BANNER.bit or AdFormat.INTERSTITIAL.bit or AdFormat.REWARDED.bit or
                AdFormat.APP_OPEN.bit or AdFormat.NATIVE.bit
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The SDK's format enum shares names with Google's, so Google's is written fully
        // qualified; banner covers every format not listed.
        val format = when (request.format) {
            AdFormat.INTERSTITIAL -> com.google.android.gms.ads.AdFormat.INTERSTITIAL
            AdFormat.REWARDED -> com.google.android.gms.ads.AdFormat.REWARDED
            AdFormat.APP_OPEN -> com.google.android.gms.ads.AdFormat.APP_OPEN_AD
            AdFormat.NATIVE -> com.google.android.gms.ads.AdFormat.NATIVE
            else -> com.google.android.gms.ads.AdFormat.BANNER
        }
        // Generation is asynchronous; the request is answered from the callback, not when this
        // method returns.
        QueryInfo.generate(
            request.context, format, request.buildAdRequest(request.format, true),
            object : QueryInfoGenerationCallback() {
                override fun onSuccess(queryInfo: QueryInfo) {
                    request.onSuccess(queryInfo.query)
                }

                override fun onFailure(error: String) {
                    // Code 0 with an explicit message, so the error reads as the SDK's text rather
                    // than "Internal error".
                    request.onFailure(AdError(0, error))
                }
            }
        )
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        return GoogleBannerLoader()
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        return GoogleInterstitialLoader()
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        return GoogleRewardedLoader()
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        return GoogleAppOpenLoader()
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        return GoogleNativeLoader()
    }
}
