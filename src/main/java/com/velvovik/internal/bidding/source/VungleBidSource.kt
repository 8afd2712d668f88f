package com.velvovik.internal.bidding.source

import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationInfoImpl

/**
 * Builds an OpenRTB bid request for the Vungle exchange, in the same form as
 * [ChartboostBidSource]: the "endpoint" setting of the unit, the signal in user.data.
 */
internal class VungleBidSource(
    data: MediationInfoImpl,
    request: ContentAdRequest
) : ChartboostBidSource(data, request)
