package com.velvovik.mediation.core

import com.velvovik.mediation.MediationNativeAdContent

/**
 * Request for a native ad.
 */
interface MediationNativeAdRequest : MediationAdUnitRequest {
    val adChoicesPlacement: Int

    /**
     * Reports the loaded native ad with its assets filled in.
     */
    fun onSuccess(ad: MediationNativeAdContent)
}
