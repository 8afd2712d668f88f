package com.velvovik.internal

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.sdk.base.CASEvent
import org.json.JSONObject

internal object CallbackDispatcher {

    /**
     * Runs each pending callback once, in the order added; each is removed from [event] before it
     * runs, so a failing one is not run again and the others still run.
     */
    @JvmStatic
    fun dispatch(event: CASEvent<Any>) {
        var node = event.root
        while (node != null) {
            // next is read before the callback is removed or run, so the walk never depends on
            // this node afterwards.
            val next = node.next
            val callback = node.value
            event.remove(callback)
            // Values that are not Runnable are removed without being run.
            try {
                (callback as? Runnable)?.run()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "Dispatch callback" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
            node = next
        }
    }

    /**
     * The highest priced bid of an OpenRTB response for the impression [auctionId] (a bid without
     * impid counts as for it), or null when the response has none. The bid object is kept for its
     * notice URLs; the response currency applies to the bid.
     */
    @JvmStatic
    fun parseBid(json: JSONObject, auctionId: String): BidResponse? {
        val seatBids = json.optJSONArray("seatbid") ?: return null
        var best: JSONObject? = null
        for (i in 0 until seatBids.length()) {
            val bids = seatBids.optJSONObject(i)?.optJSONArray("bid") ?: continue
            for (j in 0 until bids.length()) {
                val bid = bids.optJSONObject(j) ?: continue
                val impId = bid.optString("impid")
                if (impId.isNotEmpty() && impId != auctionId) continue
                // On a tie the earlier bid is kept; a bid without a price counts as 0.
                if (best == null || bid.optDouble("price", 0.0) > best.optDouble("price", 0.0)) {
                    best = bid
                }
            }
        }
        val bid = best ?: return null
        return BidResponse(bid.optDouble("price", 0.0)).apply {
            adm = bid.optString("adm")
            // An empty crid becomes a null creative ID.
            creativeID = bid.optString("crid").ifEmpty { null }
            // A missing cur is read as an empty string.
            currency = json.optString("cur")
            obj = bid
        }
    }

    /** Why a response holds no bid: its OpenRTB no-bid reason (nbr) when it gives one. */
    @JvmStatic
    fun parseError(json: JSONObject): String {
        // The default -1 marks an absent nbr, because real reasons are 0 or above; for example,
        // nbr 2 gives "No bid, reason 2".
        val reason = json.optInt("nbr", -1)
        return if (reason >= 0) "No bid, reason $reason" else "No bid in response"
    }

    /** Detaches the ad view from a previous parent, so it can be added to the banner container. */
    @JvmStatic
    fun prepareView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
