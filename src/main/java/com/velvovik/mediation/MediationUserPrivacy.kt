package com.velvovik.mediation

/**
 * The user's privacy choices; null values are unknown.
 */
interface MediationUserPrivacy {
    /**
     * Null means unknown, which is not the same as false.
     */
    val isAppliesCOPPA: Boolean?
    val isOptOutSaleUS: Boolean?

    /** Consent given to the network with id [networkId]. */
    fun hasConsent(networkId: Int): Boolean?
}
