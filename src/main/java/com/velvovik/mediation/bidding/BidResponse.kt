package com.velvovik.mediation.bidding

import org.json.JSONObject

/**
 * One OpenRTB bid: its price in USD CPM, markup and notice URLs (nurl, burl, lurl in [obj]).
 */
class BidResponse(val price: Double) {
    /** Ad markup. */
    var adm: String = ""
    var creativeID: String? = null
    /** Currency of the response; empty means USD. */
    var currency: String = ""
    /** The bid object as received. */
    var obj: JSONObject? = null

    /**
     * Win notice at the clearing price; min-to-win goes as 0 and the loss reason as empty.
     */
    fun createWinNoticeUrl(clearingPrice: Double): String? =
        getNoticeUrl("nurl", clearingPrice, 0.0, "")

    /**
     * Billing notice, with the same macros as the win notice.
     */
    fun createBillingUrl(clearingPrice: Double): String? =
        getNoticeUrl("burl", clearingPrice, 0.0, "")

    /** The winner's [clearingPrice] is sent as the minimum price to win. */
    fun createLossNoticeUrl(reason: Int, clearingPrice: Double): String? =
        getNoticeUrl("lurl", 0.0, clearingPrice, reason.toString())

    /**
     * The URL under [key] in the bid object with its macros replaced, or null when the bid has
     * none.
     */
    fun getNoticeUrl(key: String, price: Double, minToWin: Double, lossReason: String): String? {
        // A bid without obj, or without this key, gives an empty string, so no URL is returned.
        val url = obj?.optString(key).orEmpty()
        if (url.isEmpty()) return null
        return applyMacros(url, price, minToWin, lossReason)
    }

    /**
     * Replaces the OpenRTB auction macros in [text]: `${AUCTION_PRICE}` with [price],
     * `${AUCTION_MIN_TO_WIN}` with [minToWin], `${AUCTION_LOSS}` with [lossReason] and
     * `${AUCTION_CURRENCY}` with USD.
     */
    fun applyMacros(text: String, price: Double, minToWin: Double, lossReason: String): String {
        // Prices are written with Double.toString: 1.5 becomes "1.5", 0.0 becomes "0.0", and
        // 0.0001 becomes "1.0E-4".
        return text.replace("\${AUCTION_PRICE}", price.toString())
            .replace("\${AUCTION_MIN_TO_WIN}", minToWin.toString())
            .replace("\${AUCTION_LOSS}", lossReason)
            .replace("\${AUCTION_CURRENCY}", "USD")
    }
}
