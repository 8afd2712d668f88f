package com.velvovik.mediation.core

/**
 * Request to collect the bidding signals of a unit.
 */
interface MediationAdSignalRequest : MediationAdUnitRequest {
    /**
     * Reports the collected signals; failures go through onFailure, as the base adapter does.
     */
    fun onSuccess(signalsData: String)
}
