package com.velvovik.mediation.core

/**
 * A bid won by a unit; its ad content is loaded only after the auction.
 */
interface MediationAdBid : MediationAd {

    /**
     * Copied into the content request by buildRequest; null when the bid has no markup.
     */
    val bidResponse: String?

    /**
     * Loads the content of the won bid through [request]; [price] is the clearing price and
     * [adapterId] the id of the source that loads it.
     */
    fun loadAdContent(request: MediationAdContentRequest, price: Double, adapterId: Int)

    /**
     * Sends the loss notice with [reason]; [price] is the winning price and [winnerId] the winning
     * source (33 when unknown).
     */
    fun noticeLoss(reason: Int, price: Double, winnerId: Int)
}
