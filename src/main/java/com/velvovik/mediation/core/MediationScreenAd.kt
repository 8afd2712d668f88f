package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdListener

/**
 * Full-screen ad.
 */
interface MediationScreenAd : MediationAd {
    /**
     * Shows the ad; show events and failures are reported to [listener].
     */
    fun showScreen(listener: MediationAdListener)
}
