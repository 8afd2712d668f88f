package com.velvovik.mediation.bidding

import com.velvovik.mediation.core.MediationAdBidRequest
import org.json.JSONStringer

/**
 * A bid request of the older [BiddingUnit] generation; it also writes the OpenRTB request body.
 * Each append and create call writes into the stringer it is given and returns it.
 */
interface BidRequest : MediationAdBidRequest {

    /** The bid floor in USD CPM. */
    val bidFloor: Double
        get() = floor

    fun getFloorStr(): String

    fun getAuctionId(): String

    /** Opens the root object with the auction id and writes device, regs and the other globals. */
    fun createBody(auctionType: Int): JSONStringer

    /**
     * Writes the app object with id and publisherId as given.
     */
    fun createApp(id: String, publisherId: String, source: JSONStringer): JSONStringer

    /** Opens the imp array and its single imp object. */
    fun createImp(
        placementId: String,
        displayManager: String?,
        displayManagerVersion: String?,
        source: JSONStringer
    ): JSONStringer

    /** Closes what [createImp] opened. */
    fun endImp(source: JSONStringer): JSONStringer

    fun createUser(source: JSONStringer, vararg ext: Pair<String, Any>): JSONStringer

    /**
     * In OpenRTB the banner and native objects sit inside the imp, so call these between createImp
     * and endImp.
     */
    fun appendBanner(content: JSONStringer): JSONStringer

    fun appendNativeAd(withVideo: Boolean, source: JSONStringer): JSONStringer

    /** Writes the screen size in pixels. */
    fun appendScreenSize(source: JSONStringer): JSONStringer

    /** Writes the screen size in dp. */
    fun appendScreenSizeDP(source: JSONStringer): JSONStringer
}
