/*
 * Holds one pending request. loadAd only stores it, and whichever of onAdLoaded or onError comes
 * first takes and clears it, so later callbacks are ignored. On success, the subclass builds the
 * library ad through createAd and reports it through notifySuccess.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener

/**
 * Base of the Bigo loaders: keeps the request until the SDK answers, then settles it once.
 */
internal abstract class BigoAdapterBase(
    val unitId: String
) : MediationAdLoaderWork, AdLoadListener {

    private var request: MediationAdUnitRequest? = null

    abstract fun createAd(ad: Ad): MediationAd

    abstract fun notifySuccess(request: MediationAdUnitRequest, ad: MediationAd)

    override fun loadAd(request: MediationAdUnitRequest) {
        this.request = request
    }

    override fun onAdLoaded(ad: Ad) {
        // Returns without effect when no request is pending, such as a second callback for the
        // same load.
        val request = request ?: return
        this.request = null
        notifySuccess(request, createAd(ad))
    }

    override fun onError(error: AdError) {
        val request = request ?: return
        this.request = null
        // The Bigo error is converted through BigoUtils.toAdError before failing the request.
        request.onFailure(BigoUtils.toAdError(error))
    }
}
