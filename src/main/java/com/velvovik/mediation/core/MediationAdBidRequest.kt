package com.velvovik.mediation.core

/**
 * Request to fetch a bid for a unit.
 */
interface MediationAdBidRequest : MediationAdUnitRequest {
    /**
     * Reports the fetched bid; failures go through onFailure.
     */
    fun onSuccess(bid: MediationAdBid)
}
