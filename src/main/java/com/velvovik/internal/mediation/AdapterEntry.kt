package com.velvovik.internal.mediation

/**
 * One handler of a [MediationFormatLoader]: the waterfall or the bidding handler. It loads its
 * units when the loader starts it, holds the unit it loaded, and hears each unit's result through
 * [dispatch].
 */
internal interface AdapterEntry {

    val logTag: String

    /** Starts (or continues) loading the units for [controller]. */
    fun startLoading(controller: MediationFormatLoader)

    /** True when no unit of this handler is still loading. */
    fun isLoadCompleted(): Boolean

    /** The unit holding a loaded ad, or null. */
    fun loadedUnit(): MediationAdHolder?

    fun unitCount(): Int

    /**
     * The units are read by index; unitCount() gives how many there are.
     */
    fun getUnit(index: Int): MediationAdHolder

    fun resetPriority()

    /** A unit of this handler finished loading, with or without an ad. */
    fun dispatch(unit: MediationAdHolder, success: Boolean)

    /** [winner] of this handler won the auction over [secondPrice]. */
    fun onWin(winner: MediationAdHolder, secondPrice: MediationAdHolder?)

    /** Another handler's [winner] won the auction. */
    fun onLoss(winner: MediationAdHolder)
}
