/*
 * Connects one mediation request to the Google rewarded load API. loadAdUI keeps the request and
 * passes this object as the load callback. onAdLoaded answers with the wrapped ad, and
 * onAdFailedToLoad answers with the error converted by toCasError.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Loads a rewarded ad and hands it to the request as a GoogleRewardedAd; the request is
 * settled once.
 */
internal class GoogleRewardedLoader : RewardedAdLoadCallback(), MediationAdLoaderUI {

    private var request: MediationAdUnitRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        this.request = request
        RewardedAd.load(request.context, request.unitId, request.buildAdRequest(request.format), this)
    }

    override fun onAdLoaded(ad: RewardedAd) {
        val request = request ?: return
        // Cleared before answering, so a repeated callback finds null and returns without a second
        // report.
        this.request = null
        request.forScreenAd().onSuccess(GoogleRewardedAd(ad, request.unitId))
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        val request = request ?: return
        this.request = null
        request.onFailure(error.toCasError())
    }
}
