package com.velvovik.mediation.core

import com.velvovik.sdk.AdFormat

/**
 * Request to load an ad of one format for one unit.
 */
interface MediationAdUnitRequest : MediationAdRequest {
    val format: AdFormat
    val unitId: String
    /**
     * Set from the won bid on content requests; null when there is none.
     */
    val bidResponse: String?
    val floor: Double
    val isStartVideoMuted: Boolean

    /**
     * Unit id for [key] from the unit parameters; in [strict] mode a missing id fails the request.
     */
    fun getUnitId(key: String, strict: Boolean, forBanner: Boolean): String?

    fun forBannerAd(): MediationBannerAdRequest

    fun forNativeAd(): MediationNativeAdRequest

    fun forScreenAd(): MediationScreenAdRequest
}
