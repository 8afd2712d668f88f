package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.velvovik.adapters.applovin.reportWaterfall
import com.velvovik.adapters.applovin.toAdError
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest

/**
 * Base of the MAX ads: one instance loads one ad for its request and settles the request once,
 * then reports the ad's events to its listener.
 */
abstract class AppLovinAdBase(
    id: String
) : MediationAdBase(5, id), MediationAdLoaderWork, MaxAdListener, MaxAdRevenueListener {

    /** Non-null only while a load is pending. */
    @Volatile
    private var request: MediationAdUnitRequest? = null

    /**
     * Subclasses must read this before super.onAdLoaded, which clears it.
     */
    fun getRequest(): MediationAdUnitRequest? = request

    protected fun prepareLoad(request: MediationAdUnitRequest) {
        this.request = request
    }

    /**
     * Takes the source, creative and price of the loaded ad and clears the pending request;
     * subclasses report the success on the request they read before.
     */
    override fun onAdLoaded(ad: MaxAd) {
        // Only the first load callback settles the request. Later ones find it null and return.
        val request = request ?: return
        this.request = null
        AdLoadReporter.trackLoaded(this, ad, AdLoadReporter.createAd(unitId, ad))
        // The waterfall is reported after the ad has taken its source and price.
        ad.waterfall?.reportWaterfall(request)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        val request = request ?: return
        this.request = null
        // The request fails before the waterfall is reported.
        request.onFailure(error.toAdError())
        error.waterfall?.reportWaterfall(request)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Display events are dropped while no listener is set.
        listener?.onAdShowed(this)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdHidden(ad: MaxAd) {
        listener?.onAdDismissed(this)
    }

    override fun onAdClicked(ad: MaxAd) {
        listener?.onAdClicked(this)
    }

    /** Revenue is recorded before the impression so the impression carries it. */
    override fun onAdRevenuePaid(ad: MaxAd) {
        AdLoadReporter.reportImpression(this, ad, null)
        listener?.onAdImpression(this)
    }
}
