/*
 * Translates SDK error codes into mediation AdError values, with several codes sharing one result.
 * Any code not listed becomes code 0, and most of the mapped results keep the SDK message.
 */
package com.velvovik.adapters.ogury

import com.cleversolutions.ads.AdError
import com.ogury.core.OguryError

internal object OguryErrorMapper {

    fun toAdError(e: OguryError): AdError {
        return when (e.code) {
            2100, 1000 -> AdError(10, e.message)
            2101, 2102, 2103 -> AdError(2, e.message)
            2201 -> AdError.NO_FILL
            2000, 2001, 3000 -> AdError(7, e.message)
            2002, 3002 -> AdError.NO_CONNECTION
            3201 -> AdError.NOT_READY
            // These two results are built without the SDK message.
            3202 -> AdError(13)
            3203 -> AdError(12)
            3200 -> AdError.EXPIRED
            else -> AdError(0, e.message)
        }
    }
}
