/*
 * Base class for a mediation ad that carries a bid. It keeps the listener through a weak
 * reference, stores extras, expiry time, clearing price and winning source, and reads the bid
 * response and unit id from the request. Whether the ad can be shown and whether it has expired
 * both depend only on isAdCached. failBid turns a reason code into a message, marks the status,
 * sends a loss notice and reports a load failure.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.mediation.MediationAdHolder
import com.velvovik.internal.EventHolder
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationParameters
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

internal abstract class BidAd(
    data: MediationInfoImpl,
    request: ContentAdRequest
) : MediationAdHolder(data, request), MediationAdBid {

    /**
     * The listener is stored as a WeakReference, so this holder does not keep it alive;
     * getListener returns null once the listener is collected or was set to null.
     */
    val listenerRef = EventHolder<Any>(null)
    var expiryTime = 0L

    private var adExtras: MediationParameters? = null

    final override fun getExtras(): MediationParameters? = adExtras

    final override fun setExtras(value: MediationParameters?) {
        adExtras = value
    }

    /**
     * Defaults for the winning adapter id and clearing price; HttpBidRequest.destroyAd restores
     * these same values.
     */
    var winSource = 33
    var clearingPrice = 0.0

    final override val bidResponse: String?
        get() = request.bidResponse

    final override fun getListener(): MediationAdListener? =
        listenerRef.reference?.get() as MediationAdListener?

    final override fun setListener(value: MediationAdListener?) {
        listenerRef.reference = if (value != null) WeakReference(value) else null
    }

    override fun getCreativeId(): String? = mediationAd?.creativeId

    override fun setCreativeId(value: String?) {
        mediationAd?.creativeId = value
    }

    /**
     * Penalty comes from the config parameter "bid_penalty_sec" and is 0 when that parameter is
     * absent.
     */
    final override fun getPenaltySeconds(): Int =
        mediationData.source.config.getIntParameter("bid_penalty_sec", 0)

    final override fun getUnitId(): String = request.unitId

    final override fun setUnitId(value: String) {
        request.unitId = value
    }

    /**
     * Returns this ad itself when it is cached, otherwise null.
     */
    final override fun prepareAdToPresent(): MediationAd? {
        return if (isAdCached()) this else null
    }

    override fun isExpired(): Boolean {
        return !isAdCached()
    }

    /**
     * The same reason code is passed to noticeLoss with price 0.0 and winner 33. For example,
     * failBid(9) logs "Missing bid price" and reports AdError(0, "Missing bid price").
     */
    fun failBid(reason: Int) {
        val message = when (reason) {
            3 -> "Invalid Bid response"
            10 -> "Missing minimum data, or invalid currency"
            9 -> "Missing bid price"
            7 -> "Missing ad markup"
            else -> "Invalid bid with reason $reason"
        }
        this.status = 2
        noticeLoss(reason, 0.0, 33)
        if (CAS.settings.debugMode)
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Failed: $message")

        onAdLoadFailure(request, AdError(0, message))
    }

    abstract fun startAuction(mainRequest: ContentAdRequest, auctionId: String, floor: Double)

}
