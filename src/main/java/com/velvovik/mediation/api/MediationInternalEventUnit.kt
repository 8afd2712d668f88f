package com.velvovik.mediation.api

import com.velvovik.mediation.MediationInfo
import com.cleversolutions.ads.AdError

/**
 * The state of one mediation unit, as reported to [MediationInternalEventHandler].
 */
interface MediationInternalEventUnit {
    /** 1 - new, 2 - idle, 10 - loading, 11 - single ad prepared to present, 16 - ignored. */
    val status: Int
    val error: AdError?
    val networkInfo: MediationInfo
    val versionInfo: String
    /**
     * Price per thousand impressions; the setter lets a handler replace it.
     */
    fun getCostPerMille(): Double
    fun setCostPerMille(value: Double)
    /**
     * Nullable, like the source name of MediationAd.
     */
    fun getSourceName(): String?
    fun setSourceName(value: String?)

    fun getRevenuePrecision(): Int

    fun isAdCached(): Boolean

    /** Switches the unit into or out of the ignored status. */
    fun toggleIgnoreMode()
}
