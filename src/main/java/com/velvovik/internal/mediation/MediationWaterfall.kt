/*
 * Runs one waterfall of ad units in order, loading one unit at a time on CASHandler and reporting
 * progress to a MediationFormatLoader controller. index is the position of the next unit to try,
 * and index equal to units.size means no pass is running. startLoading picks the starting index
 * and posts run. run skips units below the controller priority or marked to skip, stops at a
 * floor, reuses a cached unit, or starts one load and waits. When a load ends the unit calls
 * dispatch: a failure of the current unit advances index and reposts, and once the list is
 * exhausted reportResult asks the controller to select a winner.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

internal class MediationWaterfall(
    @JvmField val units: Array<MediationAdHolder>,
    startAtFirst: Boolean
) : Runnable, AdapterEntry {

    /**
     * Starting at units.size makes the waterfall count as completed until startLoading resets it.
     */
    @JvmField
    var index = units.size

    @JvmField
    var controller: MediationFormatLoader? = null

    /**
     * A value of -1 stays -1 forever, because every update below only runs while startIndex is
     * non-negative.
     */
    @JvmField
    var startIndex = if (startAtFirst) 0 else -1

    init {
        // Registers this waterfall as the response handler of each unit.
        for (unit in units) {
            unit.setResponseHandler(this)
        }
    }

    override val logTag: String
        get() = (controller?.logTag ?: "Unlinked") + " > Waterfall"

    fun setController(controller: MediationFormatLoader) {
        this.controller = controller
    }

    override fun startLoading(controller: MediationFormatLoader) {
        this.controller = controller
        // The index is reset only when no pass is running; otherwise the repost continues from the
        // current index. Integer division gives index 3 for startIndex 6, and 0 for -1.
        if (isLoadCompleted()) {
            index = startIndex / 2
            if (CAS.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Begin request from place $index")
            }
        }
        CASHandler.post(this)
    }

    fun findCachedUnit(): MediationAdHolder? =
        units.firstOrNull { it.isAdCached() }

    override fun loadedUnit(): MediationAdHolder? = findCachedUnit()

    override fun unitCount(): Int = units.size

    override fun getUnit(index: Int): MediationAdHolder = units[index]

    override fun isLoadCompleted(): Boolean = index >= units.size

    override fun resetPriority() {
        if (startIndex >= 0) startIndex = 0
    }

    override fun onWin(winner: MediationAdHolder, secondPrice: MediationAdHolder?) {
    }

    /**
     * Success with a bid ad is turned into error 10 and the ad is destroyed; any other success
     * raises the controller floor to the unit's floor. A failure advances only when it comes from
     * the current unit, so late results from earlier units skip nothing. The repost checks the
     * index read before any advance.
     */
    override fun dispatch(unit: MediationAdHolder, success: Boolean) {
        val controller = this.controller ?: return
        val index = index
        if (success) {
            val ad = unit.mediationAd
            if (ad is MediationAdBid) {
                val error = AdError(10, "Bid Ad not supported in the processing")
                val name = if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                Log.println(Log.ERROR, "CAS.AI", unit.logTag + " > " + name + ": " + error.toString())
                unit.destroyAd()
                unit.handleError(error, true)
                controller.notifyAdEvent(unit, this)
            } else {
                controller.applyFloor(unit.request.floor)
            }
        } else if (index < units.size && units[index] === unit) {
            this.index = index + 1
            controller.notifyAdEvent(unit, this)
        }
        if (index < units.size) CASHandler.post(this)
    }

    override fun onLoss(winner: MediationAdHolder) = Unit

    /**
     * Clearing controller makes later dispatch and run calls return early.
     */
    fun cancel() {
        for (unit in units) unit.destroyAd()
        index = units.size
        controller = null
    }

    override fun run() {
        val controller = controller ?: return
        // A postponed pass returns without reporting, and index is left as it is so a later run
        // resumes at the same unit.
        if (ServiceLocator.isRequestPostponed(this)) {
            if (CAS.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Request was postponed")
            }
            return
        }
        val adRequest = controller.adContainer
        // Without a container the pass ends at once and still reports a result.
        if (adRequest == null) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Skipped with no load params")
            }
            reportResult(controller)
            return
        }
        while (index < units.size) {
            val unit = units[index]
            if (unit.mediationData.lvl < controller.priority) {
                index++
                continue
            }
            val floor = controller.floor
            // A floor stops the whole pass, not just this unit: with a controller floor of 1.5 and
            // a unit floor of 1.2 it breaks and reports.
            if (floor > 0.0 && unit.request.floor < floor) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Skipped with floor $floor")
                }
                break
            } else if (unit.status == 10) {
                return
            } else if (unit.shouldSkipLoad()) {
                index++
            } else {
                if (unit.isAdCached()) {
                    // A cached ad that matches the request is used without a new load, and its
                    // position is remembered in startIndex.
                    if (adRequest.shouldLoad(unit.request)) {
                        controller.notifyAdEvent(unit, this)
                        controller.applyFloor(unit.request.floor)
                        if (startIndex >= 0) startIndex = index
                        break
                    } else {
                        if (CAS.settings.debugMode)
                            Log.println(
                                Log.DEBUG, "CAS.AI",
                                unit.logTag + ": The ad will be destroyed due to a change in the requested ad size."
                            )
                        // The mismatched ad is destroyed and the unit is then reloaded below.
                        unit.destroyAd()
                    }
                }
                // Start loading the unit with the main request parameters
                if (unit.status != 10) {
                    unit.adError = null
                    unit.mediationAd = null
                    unit.status = 10
                    unit.request.handleRequest(adRequest)
                    val unitRequest = unit.request
                    unitRequest.setLoadCallback(unit)
                    unitRequest.initAdapter()
                }
                controller.notifyAdEvent(unit, this)
                return
            }
        }
        // A pass that runs past the last unit makes the next request start at the first unit.
        if (startIndex >= 0 && index >= units.size) {
            // Waterfall for next request will begin first
            startIndex = 0
        }
        reportResult(controller)
    }

    fun reportResult(controller: MediationFormatLoader) {
        // Marking the pass completed lets a later startLoading reset index.
        index = units.size

        // Prints one character per unit, so three units that are loading, cached and failed show
        // "~+-".
        if (CAS.settings.debugMode && units.isNotEmpty()) {
            var message = logTag + ": "
            message += units.joinToString(separator = "") {
                val status = it.status
                when {
                    status == 1 -> "_"
                    status == 10 -> "~"
                    status == 15 -> "_"
                    status == 16 -> ">"
                    it.isAdCached() -> "+"
                    it.adError == null -> "*"
                    else -> "-"
                }
            }
            Log.println(Log.VERBOSE, "CAS.AI", message)
        }
        controller.selectWinner()
    }

}
