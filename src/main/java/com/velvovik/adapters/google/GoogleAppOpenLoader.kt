/*
 * Starts an app open load through the Google Mobile Ads SDK with this object as the callback. The
 * request is kept until whichever of onAdLoaded or onAdFailedToLoad comes first takes and clears
 * it, so later callbacks do nothing.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Loads an app open ad and hands it to the request as a GoogleAppOpenAd; the request is
 * settled once.
 */
internal class GoogleAppOpenLoader : AppOpenAd.AppOpenAdLoadCallback(), MediationAdLoaderUI {

    private var request: MediationAdUnitRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        this.request = request
        // The ad request is built by buildAdRequest from the request's own format.
        AppOpenAd.load(request.context, request.unitId, request.buildAdRequest(request.format), this)
    }

    override fun onAdLoaded(ad: AppOpenAd) {
        val request = request ?: return
        this.request = null
        // The loaded ad is wrapped with the unit id and reported as a screen ad.
        request.forScreenAd().onSuccess(GoogleAppOpenAd(ad, request.unitId))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        val request = request ?: return
        this.request = null
        // toCasError converts Google's LoadAdError into the library error.
        request.onFailure(error.toCasError())
    }
}
