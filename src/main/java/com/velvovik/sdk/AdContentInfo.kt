package com.velvovik.sdk

/** What an app can read about a loaded or shown ad: its format, source and revenue. */
interface AdContentInfo {
    val format: AdFormat
    fun getSourceName(): String
    fun getSourceId(): Int
    fun getSourceUnitId(): String
    /**
     * Nullable, because a source may report no creative id.
     */
    fun getCreativeId(): String?
    fun getRevenue(): Double
    fun getRevenuePrecision(): Int
    fun getRevenueTotal(): Double
    fun getImpressionDepth(): Int
}
