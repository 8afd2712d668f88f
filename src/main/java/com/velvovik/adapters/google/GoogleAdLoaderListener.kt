/*
 * Bridges Google Mobile Ads callbacks to the mediation layer. While adRequest is set, a load
 * failure goes to that pending request. Once setAd attaches the loaded ad, the request is cleared,
 * and later clicks, failures and paid events go to the ad's listener.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener

abstract class GoogleAdLoaderListener : AdListener(),
    OnPaidEventListener, MediationAdLoaderUI {

    var adRequest: MediationAdUnitRequest? = null

    private var ad: MediationAd? = null

    fun setAd(ad: MediationAd) {
        this.ad = ad
        adRequest = null
    }

    override fun onAdClicked() {
        ad?.also {
            it.listener?.onAdClicked(it)
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The pending request takes the failure first and is cleared before onFailure, so a
        // repeated failure reaches the attached ad instead.
        adRequest?.also {
            adRequest = null
            it.onFailure(error.toCasError())
            return
        }
        ad?.also {
            it.listener?.onAdFailedToShow(it, error.toCasError())
        }
    }

    override fun onPaidEvent(value: AdValue) {
        val ad = ad ?: return
        ad.reportPaidEvent(value)
        // A paid event is also reported to the listener as the impression.
        ad.listener?.onAdImpression(ad)
    }

}
