package com.velvovik.internal.services

import com.velvovik.internal.consent.ConsentDialogFlow
import com.velvovik.internal.consent.ConsentFlowBase
import com.velvovik.mediation.DebugUnit

/**
 * Holds the consent flow the library runs; null once the app disabled it.
 */
internal class ConsentFlowService : DebugUnit {

    override val logTag: String
        get() = "Consent Flow"

    /**
     * Volatile, so a flow cleared on one thread reads as null on the others.
     */
    @Volatile
    var flow: ConsentFlowBase? = ConsentDialogFlow()
}
