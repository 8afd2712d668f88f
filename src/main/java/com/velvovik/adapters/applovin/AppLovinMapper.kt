/*
 * Translates between AppLovin MAX results and the mediation layer's own types. It reads
 * semicolon-separated key lists from request parameters, maps MaxError codes to AdError, maps
 * AdError codes back to MaxAdapterError, and turns the network behind a loaded MaxAd into an
 * integer id. The two error mappings can be chained: MaxError -5603 becomes AdError code 10, which
 * toMaxAdapterError turns into INVALID_CONFIGURATION carrying code 10 and the same message.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import com.applovin.impl.u2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * The key is the format's field plus a suffix. The result is null when the parameter is absent,
 * and split keeps empty entries, so "a;;b" gives ["a", "", "b"] and "" gives [""].
 */
internal fun MediationAdUnitRequest.getTrueExtraKeys(): List<String>? {
    return getStrParameter(format.field + "_extra_keys_true")?.split(";")
}

internal fun MaxAdWaterfallInfo.reportWaterfall(request: MediationAdUnitRequest) {
}

/**
 * Same as getTrueExtraKeys, read from the "_extra_keys_false" parameter.
 */
internal fun MediationAdUnitRequest.getFalseExtraKeys(): List<String>? {
    return getStrParameter(format.field + "_extra_keys_false")?.split(";")
}

/**
 * Any code without its own branch falls through to AdError(0, message), so the SDK text is kept.
 */
internal fun MaxError.toAdError(): AdError {
    return when (code) {
        -5603 -> {
            AdError(10, "Ad Unit ID is invalid or disabled")
        }
        -5602 -> {
            AdError(1, message)
        }
        -5213 -> {
            AdError.NOT_READY
        }
        -5001 -> {
            // Code -5001 counts as no-fill only when the message begins with "MAX"; any other text
            // becomes a code 0 error that carries the message.
            if (message.startsWith("MAX")) {
                AdError.NO_FILL
            } else AdError(0, message)
        }
        -1009, -1000 -> {
            AdError.NO_CONNECTION
        }
        -1 -> {
            // A message beginning "Disabled ad format" gets code 10, the same code as the invalid
            // ad unit case; any other message gets 0.
            AdError(if (message.startsWith("Disabled ad format")) 10 else 0, message)
        }
        204 -> AdError.NO_FILL
        -1001 -> {
            AdError.TIMEOUT
        }
        -24 -> {
            AdError.EXPIRED
        }
        -23 -> {
            AdError(12)
        }
        else -> {
            AdError(0, message)
        }
    }
}

/**
 * Codes 1, 3, 8 and 9 map to fixed constants; code 10 and every other code build a new error that
 * keeps the AdError code and message.
 */
internal fun AdError.toMaxAdapterError(): MaxAdapterError {
    return when (code) {
        1 -> MaxAdapterError.AD_EXPIRED
        3 -> MaxAdapterError.NO_FILL
        8 -> MaxAdapterError.TIMEOUT
        9 -> MaxAdapterError.NO_CONNECTION
        10 -> MaxAdapterError(MaxAdapterError.INVALID_CONFIGURATION,
            code, message)
        else -> MaxAdapterError(MaxAdapterError.INTERNAL_ERROR, code, message)
    }
}

/**
 * Returns 5 when no adapter class name is found, otherwise maps the short adapter name to an id,
 * with 32 for names not listed.
 */
internal fun MaxAd.getNetworkId(): Int {
    // The adapter name from the ad takes priority; the waterfall fallback uses the first loaded
    // response, if its name has the same suffix. first() throws if none matches.
    val adapterClassName = (this as? u2<*>)?.getMediationAdapterName() ?: waterfall?.let { waterfall ->
        waterfall.networkResponses?.first {
            it.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
        }?.mediatedNetwork?.adapterClassName?.takeIf { it.endsWith("MediationAdapter") }
    } ?: run {
        if (MediationAdFactory.isDevLogsEnabled()) {
            Log.w("CAS.AI_C", "(DEBUG) Not found adapter for loaded ad: $networkName")
        }
        return 5
    }
    // Strip the package and the "MediationAdapter" suffix from the class name
    val name = adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1, adapterClassName.length - 16)
    if (MediationAdFactory.isDevLogsEnabled()) {
        Log.d("CAS.AI_C", "(DEBUG) Found network: $name")
    }

    // Both name sources only pass names ending in the 16-character "MediationAdapter", so the
    // substring end is in range; "x.y.GoogleMediationAdapter" yields "Google", then 0. Some names
    // share an id, such as ByteDance and Pangle at 24.
    return when (name) {
        "Vungle" -> 1
        "Chartboost" -> 3
        "UnityAds" -> 4
        "StartApp" -> 7
        "Facebook" -> 9
        "Google" -> 0
        "AppLovin" -> 5
        "IronSource" -> 14
        "Yandex" -> 15
        "HyprMX" -> 16
        "ByteDance" -> 24
        "Pangle" -> 24
        "YsoNetwork" -> 25
        "ALYsoNetwork" -> 25
        "Mintegral" -> 23
        "MyTarget" -> 12
        "Inneractive" -> 11
        "BigoAds" -> 19
        "MDBigoAds" -> 19
        "InMobi" -> 10
        "Smaato" -> 18
        "Ogury" -> 20
        "OguryPresage" -> 20
        "Madex" -> 21
        "GoogleAdManager" -> 30
        else -> {
            // Logged even when dev logs are off.
            Log.w("CAS.AI_C", "Loaded custom network: $name")
            32
        }
    }
}
