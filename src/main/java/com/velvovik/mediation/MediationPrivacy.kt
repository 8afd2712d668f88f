package com.velvovik.mediation

/**
 * Privacy flags as they apply to one ad network.
 */
interface MediationPrivacy {
    /** Null when it is not known whether COPPA applies. */
    fun isAppliesCOPPA(network: String): Boolean?
}
