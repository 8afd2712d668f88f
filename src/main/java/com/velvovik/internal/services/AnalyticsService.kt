package com.velvovik.internal.services

/**
 * Receives the impressions that the settings ask to pass to the app's analytics.
 */
internal interface AnalyticsService {

    /**
     * The two flags tell whether the impression and its revenue are to be tracked.
     */
    fun trackImpression(
        networkName: String,
        format: String,
        unitId: String,
        revenue: Double,
        sourceTag: String?,
        withImpression: Boolean,
        withRevenue: Boolean
    )
}
