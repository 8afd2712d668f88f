package com.cleversolutions.ads

/**
 * Status of a shown ad, as passed to the app's callbacks.
 */
interface AdStatusHandler {
    val cpm: Double

    fun getAdType(): AdType

    fun getNetwork(): String

    fun getIdentifier(): String

    /**
     * This is the only nullable getter, because a creative id may be missing.
     */
    fun getCreativeIdentifier(): String?

    fun getPriceAccuracy(): Int

    fun getVersionInfo(): String

    fun getImpressionDepth(): Int

    fun getLifetimeRevenue(): Double
}
