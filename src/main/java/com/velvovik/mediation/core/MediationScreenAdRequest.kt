package com.velvovik.mediation.core

/**
 * Request for a full screen format; base of interstitial, rewarded and app open requests.
 */
interface MediationScreenAdRequest : MediationAdUnitRequest {
    /**
     * Called with the loaded full-screen ad when the request succeeds.
     */
    fun onSuccess(ad: MediationScreenAd)
}
