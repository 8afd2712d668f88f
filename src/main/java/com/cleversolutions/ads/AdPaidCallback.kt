package com.cleversolutions.ads

/**
 * An [AdCallback] that is also told the revenue of each impression.
 */
interface AdPaidCallback : AdCallback {
    /**
     * Implementers still handle every AdCallback event, plus this one for revenue.
     */
    fun onAdRevenuePaid(ad: AdStatusHandler)
}
