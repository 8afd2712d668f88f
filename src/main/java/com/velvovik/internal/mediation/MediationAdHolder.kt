/*
 * Tracks one mediation network's ad for one content request. The load callbacks record the loader
 * and the loaded ad, and a numeric status (new, idle, loading, single ad prepared, ignored) lets
 * shouldSkipLoad decide whether a new load may start. A success clears the error and the penalty.
 * A failure records the error and sets request.startTime to a deadline before which loads are
 * skipped; repeated ordinary failures make that delay grow. Both outcomes go to the AdapterEntry
 * held weakly through setResponseHandler, and prepareAdToPresent hands the ad out for showing.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.EventHolder
import com.velvovik.internal.toSingleLineString
import com.velvovik.internal.content.AdLoadException
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.services.AdEventReport
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationInternalEventUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.mediation.core.MediationSingleAdBase
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

/**
 * Holder for managing ad load and show.
 * */
internal open class MediationAdHolder(
    @JvmField val mediationData: MediationInfoImpl,
    @JvmField val request: ContentAdRequest
) : MediationInternalEventUnit, MediationAdLoadCallback {

    /**
     * Loader reported by the latest onAdLoadBegin; nothing in this class clears it again.
     */
    @JvmField
    var adLoader: MediationAdLoader? = null

    /**
     * 1 - new, 2 - idle, 10 - loading, 11 - single ad prepared to present, 16 - ignored.
     */
    final override var status = 1

    @JvmField
    var mediationAd: MediationAd? = null

    @JvmField
    var adError: AdError? = null

    /**
     * -1 means no growing penalty has been computed since the last success; otherwise it is the
     * last delay in seconds used by handleError.
     */
    @JvmField
    var penaltySeconds = -1

    /**
     * Weak link to the AdapterEntry that receives load results; until setResponseHandler is
     * called, results are only logged and logTag shows "Unlinked".
     */
    @JvmField
    val responseHandlerRef = EventHolder<AdapterEntry>(null)

    final override val logTag: String
        get() = "${responseHandlerRef.reference?.get()?.logTag ?: "Unlinked"} > ${mediationData.identifier}"

    final override val error: AdError?
        get() = adError

    final override val networkInfo: MediationInfo
        get() = mediationData

    /**
     * Creates an adapter on every read just to ask for its version.
     */
    final override val versionInfo: String
        get() = mediationData.source.createAdapter(true).adapterVersion

    /**
     * The cost per mille is stored as the request floor, so setting it also changes the floor of
     * the next request.
     */
    final override fun getCostPerMille(): Double = request.floor

    final override fun setCostPerMille(value: Double) {
        request.floor = value
    }

    override fun getRevenuePrecision(): Int = 2

    /**
     * Prefers the held ad's source id and falls back to the configured source when no ad is held;
     * the setter does nothing without an ad.
     */
    fun getSourceId(): Int = mediationAd?.sourceId ?: mediationData.source.id

    fun setSourceId(value: Int) {
        mediationAd?.sourceId = value
    }

    final override fun getSourceName(): String? = mediationAd?.sourceName ?: mediationData.source.displayName()

    final override fun setSourceName(value: String?) {
        mediationAd?.sourceName = value
    }

    open fun destroy() {
        destroyAd()
    }

    /**
     * Leaving ignore mode returns to idle and clears the penalty deadline, so the next load check
     * is not delayed.
     */
    final override fun toggleIgnoreMode() {
        if (status == 16) {
            status = 2
            request.startTime = 0L
        } else {
            status = 16
        }
    }

    /**
     * A missing ad compares as null, not false, so the holder counts as cached only with an
     * unexpired ad and no load running.
     */
    override fun isAdCached(): Boolean {
        return !isInProgress && mediationAd?.isExpired == false
    }

    fun getRequest(): ContentAdRequest = request

    val isInProgress: Boolean
        get() = status >= 10

    /**
     * Returns true while a prepared single ad is still in use, while a load runs (status 10 or 11
     * and up), or while a penalty deadline lies in the future.
     */
    fun shouldSkipLoad(): Boolean {
        if (status == 11) {
            val single = mediationAd as? MediationSingleAd
            if (single != null && single.isInstanceInUse) {
                if (CAS.settings.debugMode) {
                    val ad = mediationAd
                    val network = if (ad == null) "null"
                    else if (ad.sourceId == 32) ad.sourceName
                    else AdNetwork.getDisplayName(ad.sourceId)
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $network: Skipped as Single Ad in use")
                }
                return true
            }
            // A prepared single ad that is no longer in use is destroyed, which resets the status
            // to 2, and the load may go ahead.
            destroyAd()
        } else {
            if (isInProgress) return true

            // startTime holds an absolute deadline in milliseconds set by handleError, and 0 means
            // no penalty; a deadline 4000 ms ahead skips the load with 4000 ms remaining.
            val penalty = request.startTime
            if (penalty != 0L) {
                val remainingMs = penalty - System.currentTimeMillis()
                if (remainingMs > 0L) {
                    if (CAS.settings.debugMode) {
                        Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Skipped with penalty $remainingMs ms")
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Single-ad loaders get their expired flag reset. While the status is 10, the request's job is
     * cancelled before the request is posted to CASHandler again with 10000.
     */
    final override fun onAdLoadBegin(request: MediationAdUnitRequest, adLoader: MediationAdLoader?) {
        this.adLoader = adLoader
        if (adLoader is MediationSingleAdBase) {
            adLoader.setFieldExpired(false)
        }
        if (status == 10) {
            this.request.cancelJob()
            CASHandler.post(10000, this.request)
        }
    }

    final override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        // A timeout keeps the current ad; all other failures drop it before the penalty is applied.
        if (error.code != AdError.TIMEOUT.code) {
            destroyAd()
        }
        // The penalty and the idle status are set before the handler hears about the failure.
        handleError(error, false)
        val responseHandler = responseHandlerRef.reference?.get()
        if (responseHandler == null) {
            Log.println(Log.WARN, "CAS.AI", "$logTag: Response Handler not set")
        } else {
            responseHandler.dispatch(this, false)
        }
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        handleError(null, false)
        // If the loader reports this holder itself as the ad, no separate ad is stored.
        mediationAd = if (ad === this) null else ad
        // A success restarts the growing penalty from the configured base next time.
        penaltySeconds = -1
        val responseHandler = responseHandlerRef.reference?.get()
        if (responseHandler == null) {
            Log.println(Log.WARN, "CAS.AI", "$logTag: Response Handler not set")
        } else {
            responseHandler.dispatch(this, true)
        }
    }

    /**
     * Clears the field before calling destroy, so an ad whose destroy throws is still dropped. The
     * error is only logged. Status, error and request job are reset even when no ad is held.
     */
    open fun destroyAd() {
        mediationAd?.let { lastAd ->
            if (CAS.settings.debugMode) {
                val network = if (lastAd.sourceId == 32) {
                    lastAd.sourceName
                } else {
                    AdNetwork.getDisplayName(lastAd.sourceId)
                }
                val adName = if (lastAd is MediationAdBid) "Bid" else "Ad"
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $network: Destroy $adName")
            }
            mediationAd = null
            try {
                lastAd.destroy()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On Destroy${e.toSingleLineString(StringBuilder(": "))}")
            }
        }
        status = 2
        adError = null
        request.cancelJob()
    }

    /**
     * A single ad stays held with status 11, so a later shouldSkipLoad can destroy it once it is
     * no longer in use. Any other ad is handed off and the holder goes idle. The bid response is
     * cleared in both cases.
     */
    open fun prepareAdToPresent(): MediationAd? {
        val ad = mediationAd
        if (CAS.settings.debugMode) {
            val network = if (ad == null) "null"
            else if (ad.sourceId == 32) ad.sourceName
            else AdNetwork.getDisplayName(ad.sourceId)
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $network: Prepare Ad to present")
        }
        if (ad is MediationSingleAd) {
            status = 11
        } else {
            mediationAd = null
            status = 2
        }
        adError = null
        request.bidResponse = null
        return ad
    }

    /**
     * Base delay for the growing penalty, read from the source config key floor_penalty_sec, 60
     * when absent.
     */
    open fun getPenaltySeconds(): Int {
        return mediationData.source.config.getIntParameter("floor_penalty_sec", 60)
    }

    fun setResponseHandler(handler: AdapterEntry?) {
        responseHandlerRef.reference = if (handler != null) WeakReference(handler) else null
    }

    /**
     * The status drops to idle unless the holder is ignored. A null error clears the deadline and
     * the penalty growth.
     */
    fun handleError(error: AdError?, force: Boolean) {
        adError = error
        if (status != 16) {
            status = 2
        }
        if (error == null) {
            request.startTime = 0L
            penaltySeconds = -1
            return
        }
        val penalty: Long
        when (error.code) {
            // Code 1 records the error without delaying the next load.
            1 -> penalty = 0L

            // 1000 * 60 * 10 ms is ten minutes.
            2, 6 -> penalty = System.currentTimeMillis() + 1000 * 60 * 10

            // Ten minutes in test mode, otherwise 10 seconds.
            8 ->
                penalty = System.currentTimeMillis() +
                        if (ServiceLocator.isTestMode) 1000 * 60 * 10
                        else 10000

            9 ->
                penalty = System.currentTimeMillis() + 10000

            // Besides the ten-minute penalty, an AdEventReport with this source and format is
            // posted.
            10 -> {
                CASHandler.post(
                    AdEventReport(4, request.casId, error, getSourceId(), request.format, mediationData)
                )
                penalty = System.currentTimeMillis() + 1000 * 60 * 10
            }

            else -> {
                // Forced errors and AdLoadException always get ten minutes.
                if (force || error is AdLoadException) {
                    penalty = System.currentTimeMillis() + 1000 * 60 * 10
                } else {
                    if (penaltySeconds == -1) {
                        penaltySeconds = getPenaltySeconds()
                    }
                    val seconds = penaltySeconds
                    if (seconds == 0) {
                        penalty = 0L
                    } else {
                        // Each failure grows the delay by a third, capped at 500, so even the
                        // first one uses the grown value: base 60 gives 80, 106, 141, 188, 250,
                        // 333, 444, then 500 seconds.
                        penaltySeconds = minOf(seconds / 3 + seconds, 500)
                        penalty = System.currentTimeMillis() + penaltySeconds * 1000L
                    }
                }
            }
        }
        // 0 stores no deadline; any other value is the time shouldSkipLoad compares with the
        // clock.
        request.startTime = penalty
    }
}
