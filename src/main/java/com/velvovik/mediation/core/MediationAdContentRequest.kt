package com.velvovik.mediation.core

/**
 * Request that loads the ad content of a won bid.
 */
interface MediationAdContentRequest : MediationAdUnitRequest {
    /**
     * Starts loading the content of the won bid.
     */
    fun loadAdContent()
}
