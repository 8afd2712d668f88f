/*
 * Shared helpers for the Google adapters. reportPaidEvent turns a paid event into revenue fields
 * on the ad, and isUnderAdManager sorts unit ids by a leading slash. toCasError maps load errors
 * onto the mediation error type. buildAdRequest assembles the AdRequest from bidding data, privacy
 * state and global targeting options, and gathers network extras into one bundle that is attached
 * only when it holds an entry.
 */
package com.velvovik.adapters.google

import android.os.Bundle
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError

internal fun MediationAd.reportPaidEvent(value: AdValue) {
    // Only USD values with a known precision type are reported
    if (value.currencyCode == "USD" && value.precisionType != 0) {
        // precisionType 1 gives revenuePrecision 3, 3 gives 1, and any other nonzero type gives 0.
        revenuePrecision = when (value.precisionType) {
            1 -> 3
            3 -> 1
            else -> 0
        }
        // The value is for one impression, so micros divided by 1000 gives the per-mille amount:
        // 2500 micros becomes a costPerMille of 2.5.
        costPerMille = value.valueMicros / 1000.0
    }
}

internal val MediationAd.isUnderAdManager: Boolean get() = unitId.startsWith('/')

internal fun LoadAdError.toCasError(): com.cleversolutions.ads.AdError {
    // Codes 1, 8, 10 and 11 all become code 10 and keep the message. Codes 3 and 9 both become
    // NO_FILL. Unlisted codes, including 0, become code 0.
    return when (code) {
        1 -> com.cleversolutions.ads.AdError(10, message)
        2 -> com.cleversolutions.ads.AdError.NO_CONNECTION
        3 -> com.cleversolutions.ads.AdError.NO_FILL
        8 -> com.cleversolutions.ads.AdError(10, message)
        10 -> com.cleversolutions.ads.AdError(10, message)
        11 -> com.cleversolutions.ads.AdError(10, message)
        9 -> com.cleversolutions.ads.AdError.NO_FILL
        else -> com.cleversolutions.ads.AdError(0, message)
    }
}

internal fun MediationAdRequest.buildAdRequest(
    format: AdFormat,
    withTokenBidding: Boolean = false
): AdRequest {
    val builder = AdRequest.Builder()
    val extras = Bundle(6)

    val bidResponse = (this as? MediationAdUnitRequest)?.bidResponse
    // This branch also runs for an empty bid response, but the ad string is set only when the
    // response is non-empty.
    if (withTokenBidding || bidResponse != null) {
        getStrParameter("query_info_type")?.let { extras.putString("query_info_type", it) }
        if (format.isAdView && this is MediationBannerAdRequest) {
            if (adSize.isAdaptive || adSize.isInline) {
                extras.putInt("adaptive_banner_w", adSize.width)
                extras.putInt("adaptive_banner_h", adSize.height)
            }
        }
        if (!bidResponse.isNullOrEmpty()) {
            builder.setAdString(bidResponse)
        }
    }

    getStrParameter("request_agent")?.let { builder.setRequestAgent(it) }
    getStrParameter("placement_req_id")?.let {
        extras.putString("placement_req_id", it)
    }

    // Only an explicit false adds npa, and a null consent adds nothing. rdp likewise needs an
    // explicit true.
    if (privacy.hasConsent(0) == false) {
        extras.putString("npa", "1")
    }
    if (privacy.isOptOutSaleUS == true) {
        extras.putInt("rdp", 1)
    }

    CAS.targetingOptions.keywords?.forEach { builder.addKeyword(it) }
    CAS.targetingOptions.contentUrl?.let {
        // A content URL of 512 characters or more is dropped.
        if (it.isNotEmpty() && it.length < 512) {
            builder.setContentUrl(it)
        }
    }

    builder.setHttpTimeoutMillis(15000)
    if (extras.size() > 0) {
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
    }

    return builder.build()
}
