/*
 * Runs one load cycle for a single ad format across an array of adapter entries and picks the
 * winning ad. loadAd stores the request as the active container and can pin the first bidding
 * handler; requestAds then starts loading on every eligible handler. selectWinner waits until all
 * eligible handlers have completed, then compares loaded units by request floor. On a win, the
 * handler gets onWin and the container gets onAdLoaded; otherwise the priority counter decides
 * whether to retry through requestAds or report the highest error code. The active container,
 * pinned handler, floor and priority are state shared across these calls.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.EventHolder
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.bidding.BiddingHandler
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.api.MediationInternalEventHandler
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

internal class MediationFormatLoader(
    val format: AdFormat,
    val handlers: Array<AdapterEntry>,
    priority: Int
) : DebugUnit, MediationAdLoaderWork {

    /**
     * While a request is active, logs carry that container's tag; otherwise they fall back to the
     * format label.
     */
    override val logTag: String get() = adContainer?.logTag ?: format.label

    /**
     * Retry budget for failed cycles: advancePriority lowers it by one on failure and drops it to
     * 0 on success, and 100 goes straight to 0 after a single retry.
     */
    var priority = priority
        private set
    /**
     * Highest request floor seen in the current cycle; only applyFloor raises it, and selectWinner
     * resets it to 0.0 once units are compared.
     */
    var floor = 0.0
        private set

    /**
     * Non-null means a cycle is in progress; every outcome path in selectWinner sets it to null
     * before reporting to the container.
     */
    var adContainer: ContentAdRequest? = null
        private set
    /**
     * When non-null, requestAds and selectWinner consider only this handler; null means all
     * handlers take part.
     */
    private var pinnedHandler: AdapterEntry? = null

    val eventSink = EventHolder<MediationInternalEventHandler>(null)

    override fun loadAd(request: MediationAdUnitRequest) {
        // The cast requires every request passed here to be a ContentAdRequest; any other type
        // throws ClassCastException.
        val adContentRequest = request as ContentAdRequest
        applyFloor(adContentRequest.floor)

        // Bid-only mode pins the first BiddingHandler in array order; if there is none, control
        // falls through to the normal path with all handlers.
        if (request.getParameter("cas_mediation_bid_only") != null) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Request use Bidding Only mode")
            }
            for (handler in handlers) {
                if (handler is BiddingHandler) {
                    pinnedHandler = handler
                    adContainer = adContentRequest
                    requestAds()
                    return
                }
            }
        }

        // Cleared so that a previous bid-only request does not restrict this one.
        pinnedHandler = null
        adContainer = adContentRequest
        requestAds()
    }

    fun requestAds() {
        // Without an active container there is nothing to fill, so the call does nothing.
        if (adContainer == null) return

        // In pinned mode the priority cycle is abandoned: the handler's priority is reset and
        // priority becomes 0, so a later failure is reported at once instead of retried.
        if (priority > 0) {
            val target = pinnedHandler
            if (target != null) {
                target.resetPriority()
                priority = 0
            } else if (CAS.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", logTag + ": Begin request with priority $priority")
            }
        }

        for (handler in handlers) {
            if (pinnedHandler == null || pinnedHandler === handler) {
                // Raise the request floor to the price of an already loaded unit
                handler.loadedUnit()?.let { applyFloor(it.request.floor) }
                handler.startLoading(this)
            }
        }
    }

    fun selectWinner() {
        // Starting at -10.0 lets the first loaded unit take the lead. For example, floors 1.0,
        // 3.0, 2.0 give top 3.0 and runner-up 2.0, because 2.0 replaces 1.0 as runner-up.
        var max = -10.0
        var topPrice: MediationAdHolder? = null
        var topSecondPrice: MediationAdHolder? = null
        var winningHandler: AdapterEntry? = null

        for (handler in handlers) {
            if (pinnedHandler != null && pinnedHandler !== handler) continue
            // One incomplete eligible handler makes the method return with floor and container
            // untouched, so it must be called again to finish the cycle.
            if (!handler.isLoadCompleted()) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", handler.logTag + ": Waiting for completion")
                }
                return
            }
            val unit = handler.loadedUnit()
            if (unit != null) {
                val requestFloor = unit.request.floor
                // Strict comparison keeps the earlier handler on equal floors. The runner-up is
                // the highest of the other loaded units.
                if (max < requestFloor) {
                    topSecondPrice = topPrice
                    topPrice = unit
                    winningHandler = handler
                    max = requestFloor
                } else if (topSecondPrice == null || topSecondPrice.request.floor < requestFloor) {
                    topSecondPrice = unit
                }
            }
        }

        // Reset before either outcome, so the next cycle's floor starts from 0.0.
        floor = 0.0

        if (topPrice != null && winningHandler != null) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Ads status: Loaded")
            }

            // A success ends the retry cycle: if priority is above 0, it becomes 0 and every
            // handler's priority is reset.
            advancePriority(true)

            val activeContainer = adContainer
            // If the request is gone or has no load callback, the cycle ends through
            // reportLoadEnd(null) without presenting the winner.
            if (activeContainer == null || activeContainer.loadCallback == null) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", logTag + ": Ad Loaded but the Ad Container is not exist")
                }
                adContainer = null
                activeContainer?.reportLoadEnd(null)
                return
            }

            val mediationAd = topPrice.prepareAdToPresent()
            // A null ad restarts selection over the handlers' current state instead of failing the
            // request.
            if (mediationAd == null) {
                Log.println(Log.ERROR, "CAS.AI", logTag + ": Win unit return null from free ad")
                selectWinner()
                return
            }

            val secondUnit = topSecondPrice
            // Losses are sent only when no handler is pinned and a runner-up exists. Every other
            // handler then gets onLoss with the winner, even one with nothing loaded, while only
            // the loaded ones are logged.
            if (pinnedHandler == null && secondUnit != null) {
                for (handler in handlers) {
                    if (handler === winningHandler) continue
                    val unit = handler.loadedUnit()
                    if (unit != null) {
                        val mediationData = unit.mediationData
                        if (CAS.settings.debugMode) {
                            val sourceName = if (mediationData == null) "null"
                            else if (mediationData.sourceId == 32) unit.getSourceName()
                            else AdNetwork.getDisplayName(mediationData.sourceId)
                            Log.println(
                                Log.DEBUG, "CAS.AI",
                                handler.logTag + " > " + sourceName + ": Loss with " + "$" + ServiceLocator.priceFormatter.format(unit.request.floor)
                            )
                        }
                    }
                    handler.onLoss(topPrice)
                }
            }

            if (CAS.settings.debugMode) {
                val sourceName = if (mediationAd.sourceId == 32) mediationAd.sourceName
                else AdNetwork.getDisplayName(mediationAd.sourceId)
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    winningHandler.logTag + " > " + sourceName + ": Won with " + "$" + ServiceLocator.priceFormatter.format(mediationAd.costPerMille)
                )
            }
            // The runner-up is null when only one unit loaded.
            winningHandler.onWin(topPrice, topSecondPrice)

            // The field is cleared before the callback, so a loadAd made inside onAdLoaded
            // installs a new container that this method does not later overwrite. An exception
            // thrown by the callback is logged and swallowed.
            adContainer = null
            try {
                activeContainer.onAdLoaded(topPrice.request, mediationAd)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    logTag + ": On Load success callback failed" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
            }
            return
        }

        // If no ads are loaded then choose failure status
        var topError = AdError(0)
        // Scans all handlers, pinned or not, for the highest error code. Units without an error
        // are skipped, and AdError(0) remains if none has one.
        for (handler in handlers) {
            val count = handler.unitCount()
            for (i in 0 until count) {
                val errorStatus = handler.getUnit(i).error ?: continue
                if (topError.code < errorStatus.code) {
                    topError = errorStatus
                }
            }
        }

        // Each failure uses up a step of priority. For example, priority 2 retries at 1, then
        // retries at 0 after handlers are reset, and only the third failure reports the error.
        if (advancePriority(false)) {
            requestAds()
        } else {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Ads status: $topError")
            }
            // The field is cleared before onFailure, matching the success path.
            adContainer?.let {
                adContainer = null
                it.onFailure(topError)
            }
        }
    }

    fun notifyAdEvent(unit: MediationAdHolder, handler: AdapterEntry) {
        // The event is tagged 2 for a MediationWaterfall handler and 1 otherwise; nothing is sent
        // when no handler is registered.
        eventSink.reference?.get()?.onEvent(
            unit,
            if (handler is MediationWaterfall) 2
            else 1
        )
    }

    fun penalizeFailedUnits(sourceId: Int, error: AdError, failedUnit: MediationInfoImpl? = null) {
        // Source id 32 is never penalized. With [failedUnit] only that unit of the source is.
        if (sourceId == 32) return

        // Every handler is scanned, including unpinned ones. Each match is destroyed, marked with
        // the error, reported through notifyAdEvent and logged as a warning.
        for (handler in handlers) {
            val count = handler.unitCount()
            for (i in 0 until count) {
                val unit = handler.getUnit(i)
                if (unit.mediationData.source.id == sourceId && (failedUnit == null || unit.mediationData === failedUnit)) {
                    unit.destroyAd()
                    unit.handleError(error, true)
                    notifyAdEvent(unit, handler)
                    Log.println(Log.WARN, "CAS.AI", unit.logTag + ": Ad Unit get penalty with error: $error")
                }
            }
        }
    }

    /**
     * Returns false only when priority is already 0 or less. Otherwise a failure decrements it,
     * while a success or priority 100 sets it to 0; reaching 0 resets every handler's priority,
     * and true allows a retry.
     */
    fun advancePriority(increase: Boolean): Boolean {
        when {
            priority <= 0 -> return false
            !increase && priority != 100 -> priority--
            else -> priority = 0
        }

        if (priority == 0) for (handler in handlers) {
            handler.resetPriority()
        }
        return true
    }

    fun applyFloor(value: Double) {
        // Only ever raises the value; for example, 0.5 followed by 0.3 keeps 0.5.
        if (floor < value) {
            floor = value
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", logTag + ": Apply request floor $value")
            }
        }
    }
}
