/*
 * Connects one mediation request to the Google interstitial load API. loadAdUI keeps the request
 * and passes this object as the load callback. The SDK's answer then arrives in onAdLoaded, which
 * wraps the ad, or in onAdFailedToLoad, which converts the error with toCasError.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Loads an interstitial and hands it to the request as a GoogleInterstitialAd; the request is
 * settled once.
 */
internal class GoogleInterstitialLoader : InterstitialAdLoadCallback(), MediationAdLoaderUI {

    private var request: MediationAdUnitRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        this.request = request
        InterstitialAd.load(request.context, request.unitId, request.buildAdRequest(request.format), this)
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        val request = request ?: return
        // Cleared before the request is answered, so any later callback on this loader finds null
        // and returns without reporting again.
        this.request = null
        request.forScreenAd().onSuccess(GoogleInterstitialAd(ad, request.unitId))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        val request = request ?: return
        this.request = null
        request.onFailure(error.toCasError())
    }
}
