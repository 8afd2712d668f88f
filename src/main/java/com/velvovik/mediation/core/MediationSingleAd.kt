package com.velvovik.mediation.core

/**
 * Ad kept by its unit while presented; the unit reloads it only once it is no longer in use.
 */
interface MediationSingleAd : MediationAd {
    /**
     * While true, the unit keeps this instance and does not reload it.
     */
    val isInstanceInUse: Boolean
}
