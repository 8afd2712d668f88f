package com.velvovik.mediation.api

import android.util.Log
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest

object MediationAdFactory {

    /**
     * Extra developer logs under the "CAS.AI_C" tag, turned on with
     * `adb shell setprop log.tag.CAS.AI_C DEBUG`.
     */
    @JvmStatic
    fun isDevLogsEnabled(): Boolean = Log.isLoggable("CAS.AI_C", Log.DEBUG)

    /**
     * Builds the request that loads the ad content of a [bid] that won: a copy of the bid's unit
     * [request], carrying the bid response, that reports to [callback].
     */
    @JvmStatic
    fun buildRequest(
        bid: MediationAdBid,
        callback: MediationAdLoadCallback,
        request: MediationAdUnitRequest
    ): MediationAdContentRequest {
        // Only a ContentAdRequest is accepted; any other type throws ClassCastException. The copy
        // leaves the unit request unchanged.
        val content = (request as ContentAdRequest).copy()
        // When the bid has no response, the copy keeps the value it was copied with.
        bid.bidResponse?.let { content.bidResponse = it }
        content.setLoadCallback(callback)
        return content
    }
}
