package com.velvovik.mediation

/**
 * App and device data that ad requests may pass to networks.
 */
interface MediationTargeting {
    /**
     * Nullable; code that uses it must handle a missing app name.
     */
    val appName: String?
}
