/*
 * Relays Pangle's bidding token to a signal request: any non-null token, even an empty one, is a
 * success, and a null token fails with AdError(0).
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.cleversolutions.ads.AdError

internal class PangleSignalCallback(
    private val request: MediationAdSignalRequest
) : BiddingTokenCallback {
    override fun onBiddingTokenCollected(token: String?) {
        if (token != null) request.onSuccess(token)
        else request.onFailure(AdError(0))
    }
}
