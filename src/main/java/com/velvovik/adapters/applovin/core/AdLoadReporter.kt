package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.api.MediationAdFactory
import com.cleversolutions.ads.AdError

/**
 * Holds the AppLovin SDK the adapter initialised, and reports the loads and impressions of MAX
 * ads onto the library's ads.
 */
object AdLoadReporter {

    /**
     * Volatile, so a value set on one thread is seen by loaders running on other threads.
     */
    @Volatile
    private var sdk: AppLovinSdk? = null

    @Volatile
    private var usePreload = false

    fun getSdk(): AppLovinSdk? = sdk

    fun setSdk(value: AppLovinSdk?) {
        sdk = value
    }

    fun isUsePreload(): Boolean = usePreload

    fun setUsePreload(value: Boolean) {
        usePreload = value
    }

    /** No SDK is held before the adapter's first init. */
    fun isDisabled(): Boolean = sdk == null

    /** The SDK, or null once [request] has failed because the adapter never initialised it. */
    fun requireSdk(request: MediationAdRequest): AppLovinSdk? {
        val sdk = sdk
        // On failure the request is already settled with NOT_INITIALIZED, so a caller that gets
        // null must stop.
        if (sdk == null) request.onFailure(AdError.NOT_INITIALIZED)
        return sdk
    }

    /**
     * The ad of the network that won the MAX waterfall for [unitId]; null when AppLovin itself
     * served the ad.
     */
    fun createAd(unitId: String, ad: MaxAd): MediationAd? {
        val networkId = ad.getNetworkId()
        // 5 is the id that AppLovinAdBase gives its own ads, so an AppLovin-served ad yields no
        // separate network ad.
        if (networkId == 5) return null
        return MediationAdBase(networkId, unitId).also {
            it.sourceName = ad.networkName
            it.creativeId = ad.creativeId
        }
    }

    /** Gives [content] the source, creative and price of the loaded MAX [ad]. */
    fun trackLoaded(content: MediationAd, ad: MaxAd, source: MediationAd?) {
        // With no network ad, the content keeps the source it already had.
        if (source != null) {
            content.sourceId = source.sourceId
            content.sourceName = source.sourceName
        }
        content.creativeId = ad.creativeId
        applyRevenue(content, ad)
    }

    /** The paid revenue of an impression; a library ad served inside MAX keeps its own price. */
    fun reportImpression(content: MediationAd, ad: MaxAd, wrapped: MediationAd?) {
        if (wrapped != null) {
            // The wrapped ad's own price and precision replace MAX's revenue.
            content.costPerMille = wrapped.costPerMille
            content.revenuePrecision = wrapped.revenuePrecision
        } else {
            applyRevenue(content, ad)
        }
    }

    /** Fails [request] for a MAX [ad] that loaded but cannot be used. */
    fun reportFailure(request: MediationAdUnitRequest?, ad: MaxAd, error: AdError) {
        // The rejection is logged only when dev logs are enabled. The request fails either way.
        if (MediationAdFactory.isDevLogsEnabled()) {
            Log.d("CAS.AI_C", "(DEBUG) Loaded ad of ${ad.networkName} rejected: ${error.message}")
        }
        request?.onFailure(error)
    }

    private fun applyRevenue(content: MediationAd, ad: MaxAd) {
        // MAX reports revenue per impression in USD; a zero revenue leaves the price as it was.
        if (ad.revenue > 0.0) {
            // A revenue of 0.002 per impression gives a costPerMille of 2.0.
            content.costPerMille = ad.revenue * 1000.0
            content.revenuePrecision = 1
        }
    }
}
