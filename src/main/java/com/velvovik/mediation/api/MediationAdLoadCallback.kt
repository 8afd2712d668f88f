package com.velvovik.mediation.api

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * Receives the outcome of one ad unit request.
 */
interface MediationAdLoadCallback {
    val logTag: String

    /** Called when the load starts, with the loader the adapter made (null when none). */
    fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?)

    /**
     * The request comes with the ad, so one callback can serve several requests.
     */
    fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd)

    fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError)
}
