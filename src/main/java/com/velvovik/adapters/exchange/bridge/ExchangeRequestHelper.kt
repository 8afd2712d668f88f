/*
 * Fails a request with AdError code 0 and the exception's message as its text.
 */
package com.velvovik.adapters.exchange.bridge

import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.mediation.core.MediationAdRequest
import com.cleversolutions.ads.AdError

/**
 * Reports a renderer failure on the pending request.
 */
internal object ExchangeRequestHelper {

    fun fail(request: MediationAdRequest, exception: ExchangeException) {
        request.onFailure(AdError(0, exception.message))
    }
}
