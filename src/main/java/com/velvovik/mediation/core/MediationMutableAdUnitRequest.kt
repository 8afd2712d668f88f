package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationAdSignalCallback

/**
 * Unit request that the framework can retarget and start.
 */
interface MediationMutableAdUnitRequest : MediationAdUnitRequest {
    fun setSourceId(sourceId: Int)

    /**
     * Initializes and then loads; the outcome is reported to callback.
     */
    fun initAndLoadAd(callback: MediationAdLoadCallback)

    fun initAndCollectSignals(callback: MediationAdSignalCallback)
}
