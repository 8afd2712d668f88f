package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError

/**
 * Receives the outcome of an adapter initialization.
 */
interface MediationInitAdCallback {
    fun onInitAdSuccess()

    /**
     * The adapter's SDK failed to start; error gives the reason.
     */
    fun onInitAdFailure(error: AdError)
}
