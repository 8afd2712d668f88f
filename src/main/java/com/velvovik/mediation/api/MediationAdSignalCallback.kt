package com.velvovik.mediation.api

import com.cleversolutions.ads.AdError

/**
 * Receives the bidding signals collected by an adapter.
 */
interface MediationAdSignalCallback {
    /**
     * signalData is the string that the adapter collected for the auction.
     */
    fun onSignalAdSuccess(signalData: String)

    fun onSignalAdFailure(error: AdError)
}
