package com.velvovik.mediation.api

/**
 * Receives state changes of mediation units.
 */
interface MediationInternalEventHandler {
    /**
     * @param handlerType 1 for a bidding unit, 2 for a waterfall unit.
     */
    fun onEvent(unit: MediationInternalEventUnit, handlerType: Int)
}
