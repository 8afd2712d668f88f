package com.velvovik.mediation.core

import com.velvovik.mediation.bidding.BidRequest

/**
 * Adapter that answers OpenRTB bid requests itself.
 */
interface MediationRtbAdapter {
    /**
     * Returns the loader that fetches a bid for [request], or null when none can.
     */
    fun fetchAdBid(request: BidRequest): MediationAdLoader?
}
