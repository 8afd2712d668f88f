package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationInfoImpl
import org.json.JSONStringer

/**
 * Builds an OpenRTB bid request for the Chartboost exchange. The endpoint is the "endpoint"
 * setting of the unit; without one the auction fails with "Endpoint not set".
 */
internal open class ChartboostBidSource(
    data: MediationInfoImpl,
    request: ContentAdRequest
) : OpenRtbRequest(data, request, data.getStrParameter("endpoint") ?: "", 5) {

    /**
     * The base user fields are written first; data is then added as one more key of the same user
     * object, which this method neither opens nor closes.
     */
    override fun addUser(user: JSONStringer) {
        super.addUser(user)

        // The collected signal is sent as user.data[0].segment[0].signal.
        user.key("data").array()
            .`object`()
            .key("segment")
            .array()
            .`object`()
            .key("signal")
            .value(signalData)
            .endObject()
            .endArray()
            .endObject()
            .endArray()
    }
}
