/*
 * Holds InMobi adapter helpers. They map InMobi request statuses onto mediation AdError values and
 * build the request extras that carry the COPPA flag.
 */
package com.velvovik.adapters.inmobi

import android.content.Context
import com.velvovik.mediation.MediationPrivacy
import com.cleversolutions.ads.AdError
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode

internal fun isSupported(context: Context): Boolean = true

internal fun InMobiAdRequestStatus?.toAdError(): AdError {
    // A null status is treated as no fill.
    return when (this?.statusCode) {
        null,
        StatusCode.INTERNAL_ERROR,
        StatusCode.NO_FILL -> AdError.NO_FILL

        StatusCode.NETWORK_UNREACHABLE,
        StatusCode.REQUEST_TIMED_OUT,
        StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
        StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING,
        StatusCode.REPETITIVE_LOAD,
        StatusCode.EARLY_REFRESH_REQUEST -> AdError.NO_CONNECTION

        StatusCode.REQUEST_INVALID,
        StatusCode.MISSING_REQUIRED_DEPENDENCIES,
        StatusCode.MONETIZATION_DISABLED,
        StatusCode.CONFIGURATION_ERROR -> AdError(10, this!!.message)

        StatusCode.AD_NO_LONGER_AVAILABLE -> AdError.EXPIRED

        else -> AdError(0, this!!.message)
    }
}

internal fun createExtras(privacy: MediationPrivacy): HashMap<String, String>? {
    return runCatching {
        HashMap<String, String>().apply {
            // Only an explicit true gives "1"; false or null gives "0". Any exception makes the
            // function return null.
            this["coppa"] =
                if (privacy.isAppliesCOPPA("InMobi") == true)
                    "1" else "0"
        }
    }.getOrNull()
}
