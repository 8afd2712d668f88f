/*
 * Loads one content ad request through mediation and hands the outcome to subclasses. loadAd
 * checks the startup delay and posts startLoad, which runs loadAdFormat on the handler.
 * loadAdFormat rejects overlapping loads and picks an adapter unit through selectAdapterLoader
 * when needed. It then either parks the request behind another in the shared per-format LoadQueue
 * or passes it to MediationRequestHelper.loadContent. Results return through the
 * MediationAdLoadCallback methods, where failures penalize units and reload, or retry with a
 * growing delay. The flags loading, loaded and notInitialized, plus the single loadJob that is
 * cancelled before it is replaced, tie these steps together.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.mediation.InvalidMediationAdapter
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.mediation.MediationRequestHelper
import com.velvovik.internal.mediation.RemoteData
import com.velvovik.internal.services.AdEventReport
import com.velvovik.internal.services.AdUsageStore
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

/**
 * Parameters and locals named request or context shadow the properties on purpose: in the
 * callbacks, request is the unit request that reports back, while this.request is always the
 * loader's own ContentAdRequest.
 */
@Suppress("NAME_SHADOWING")
internal abstract class AdLoaderBase(
    context: Context?,
    val request: ContentAdRequest
) : MediationAdLoadCallback {

    /**
     * Cleared in loadAdFormat as soon as a unit selection pass uses it, so the loader holds no
     * Context afterwards; loadAd replaces it only with a non-null value.
     */
    var context: Context? = context
    /**
     * Scales the retry delay linearly, is reset to 0 by failure codes 1 and 7, and once it passes
     * 50, scheduleRetry stops.
     */
    var retryCount: Int = 0
    /**
     * True only for ad view formats when the loading mode is not 5; it enables retries after
     * failure and postponed loads in loadAd.
     */
    var autoReload = request.format.isAdView && CAS.settings.loadingMode != 5
    var loadJob: CASJob? = null
    var adLoader: MediationAdLoader? = null
    /**
     * Set by loadAdFormat and cleared on final success or on any failure; while set, further
     * loadAdFormat calls are ignored.
     */
    var loading = false
    /**
     * Once true, loads, retries and auto loads are all refused.
     */
    var loaded = false
    /**
     * Set by selectAdapterLoader when the main adapter was not initialized, so the next
     * loadAdFormat selects a unit again.
     */
    var notInitialized = false

    override val logTag: String
        get() = request.format.label

    final override fun onAdLoadBegin(
        request: MediationAdUnitRequest,
        adLoader: MediationAdLoader?
    ) {
        // Kept so that a failure can destroy it; it is dropped on success and on every non-timeout
        // failure.
        this.adLoader = adLoader
    }

    final override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        Log.println(Log.WARN, "CAS.AI", "$logTag: Failed: $error")
        loading = false
        // A timeout keeps the loader instance alive; every other failure destroys it and clears
        // the reference so a stale loader is never reused.
        if (error.code != AdError.TIMEOUT.code) {
            try {
                (adLoader as? MediationAd)?.destroy()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI",
                    "$logTag: On Destroy ad" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
            adLoader = null
        }
        loadJob?.cancelJob()
        loadJob = null
        // Integration report type for the failed unit, 0 when nothing is reported
        val unitIntegrationReportType: Int
        when (error.code) {
            // Codes 1 and 7 report nothing and restart the retry backoff from the first step.
            1, 7 -> {
                unitIntegrationReportType = 0
                retryCount = 0
            }
            2, 6 -> {
                // A Core unit gets report type 512 and goes to the report block below. Other units
                // with a selected config skip reporting, and their whole network is penalized
                // instead.
                if (request.unitLabel == "Core") {
                    unitIntegrationReportType = 512
                } else {
                    val unitConfig = (request as? ContentAdRequest)?.unitConfig
                    if (unitConfig != null) {
                        // Clearing the selection makes unitConfig null, so the reload in
                        // handleAdapterFailure goes through selectAdapterLoader again.
                        this.request.apply {
                            this.unitConfig = null
                            adapter = null
                            bidResponse = null
                        }
                        val format = this.request.format
                        val casId = this.request.casId
                        // The penalty and reload run later on the handler, and the return skips
                        // the retry and the caller notification.
                        CASHandler.post {
                            handleAdapterFailure(casId, format, unitConfig, error, this)
                        }
                        return
                    }
                    unitIntegrationReportType = 0
                }
            }
            8, 9 -> {
                unitIntegrationReportType = 0
            }
            10 -> {
                // Code 10 is reported only for Core units; for example, the empty CAS ID failure
                // from loadAdFormat lands here.
                unitIntegrationReportType = if (request.unitLabel == "Core") 4 else 0
            }
            else -> {
                // The report type depends on the request: 8 when a bid response is attached,
                // otherwise 16 for an AdLoadException, otherwise 0.
                unitIntegrationReportType = if (request.bidResponse != null) 8
                else if (error is AdLoadException) 16 else 0
            }
        }

        // A reportable failure with a selected unit posts an integration report, drops and
        // penalizes that unit and restarts loading instead of retrying or notifying the caller.
        if (unitIntegrationReportType != 0) {
            (request as? ContentAdRequest)?.unitConfig?.let { unitConfig ->
                val report = AdEventReport(
                    unitIntegrationReportType,
                    request.casId,
                    error,
                    unitConfig.source.id,
                    this.request.format,
                    unitConfig
                )
                // Removing the unit from the main adapter keeps the next selection pass from
                // picking it again.
                CASHandler.post(report)
                ServiceLocator.getOrCreateAdapter(null, this.request.casId)?.removeUnit(this.request.format, unitConfig)
                this.request.apply {
                    this.unitConfig = null
                    adapter = null
                    bidResponse = null
                }
                // With wholeNetwork false, only this unit is penalized before the format reloads.
                CASHandler.post { handleAdapterFailure(this.request.casId, this.request.format, unitConfig, error, this, false) }
                return
            }
        }

        // Retrying does not replace notification: the caller is told about every failure that
        // reaches this point.
        if (autoReload)
            scheduleRetry()
        reportLoadEnd(error)
        notifyFailure(error)
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        loadJob?.cancelJob()

        // A bid is not the final ad. The request settings are copied into this.request and the
        // content is loaded, so this callback fires again with the content ad.
        if (ad is MediationAdBid) {
            if (CAS.settings.debugMode) {
                val sourceId = ad.sourceId
                // For source id 32, the display name comes from the ad itself rather than the
                // network table.
                val networkName = if (sourceId == 32)
                    ad.sourceName else AdNetwork.getDisplayName(sourceId)
                Log.println(Log.VERBOSE, "CAS.AI",
                    "$logTag > $networkName: Loaded bid, init load ad content")
            }
            (request as ContentAdRequest).handleRequest(this.request)
            ad.loadAdContent(MediationAdFactory.buildRequest(ad, this, request), 0.0, 33)
            return
        }

        // Final success: the loader reference is dropped and the state flags are settled before
        // the delayed delivery.
        adLoader = null
        loaded = true
        loading = false
        reportLoadEnd(null)

        val delayDuration = getLoadDelay()
        if (delayDuration > 0 && CAS.settings.debugMode)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Wait of loaded callback after $delayDuration ms")
        // LoadedAdTask holds only a weak reference, so a loader that is discarded while waiting is
        // not kept alive by the pending job.
        loadJob = CASHandler.main(delayDuration, LoadedAdTask(WeakReference(this), ad))
    }


    /**
     * Does nothing once an ad is loaded, and replaces any pending job. AutoLoadTask also holds the
     * loader weakly.
     */
    fun scheduleAutoLoad(inMillis: Int) {
        if (loaded) return
        if (CAS.settings.debugMode)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Wait of automatic load ad after $inMillis ms")
        loadJob?.cancelJob()
        loadJob = CASHandler.post(inMillis, AutoLoadTask(WeakReference(this)))
    }

    /**
     * Delivery happens on the main thread, and notifyFailureSafe keeps a throwing subclass from
     * breaking the handler.
     */
    fun notifyFailure(error: AdError) {
        CASHandler.main {
            notifyFailureSafe(this, error)
        }
    }

    open fun getLoadDelay() = ServiceLocator.getStartupDelay()

    /**
     * Posting moves the actual load onto the handler. The format already stored on the request is
     * reused.
     */
    fun startLoad() {
        CASHandler.post {
            loadForRequestFormat(this)
        }
    }

    /**
     * The delay grows linearly with the reload_delay_sec value (default 6) times 1000 times
     * retryCount. With the default, the first retry waits 6000 ms and the third 18000 ms. At most
     * 51 retries run in a row unless retryCount is reset.
     */
    fun scheduleRetry() {
        if (retryCount > 50 || loaded) return
        retryCount++
        val config = ServiceLocator.getOrCreateAdapter(null, request.casId)?.config
        val baseDelaySec = config?.getIntParameter("reload_delay_sec", 6) ?: 6
        scheduleAutoLoad(baseDelaySec * 1000 * retryCount)
    }

    /**
     * Subclasses return true after configuring the request for a direct loader; it is only asked
     * when no core unit was selected.
     */
    open fun selectDirectLoader(config: RemoteData): Boolean {
        return false
    }

    open fun loadAd(context: Context?) {
        val delay = getLoadDelay()
        // For example, a delay of 150000 ms with autoReload schedules a load in 90000 ms. Without
        // autoReload, it logs 1 minute (integer division) and fails with code 11.
        if (delay > 60000) { // Postpone loading while the delay exceeds one minute
            if (autoReload) {
                scheduleAutoLoad(delay - 60000)
            } else {
                if (CAS.settings.debugMode)
                    Log.println(Log.DEBUG, "CAS.AI",
                        "$logTag: Load ad will be available in ${(delay - 60000) / 60000} minutes")
                notifyFailure(AdError(11))
            }
            return
        }

        if (context != null) this.context = context
        if (CAS.settings.debugMode)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Load ad instance")
        startLoad()
    }

    open fun loadAdFormat(format: AdFormat) {
        // A duplicate request while one is pending or done is only logged, so a single load is in
        // flight per loader.
        if (loading || loaded) {
            if (CAS.settings.debugMode)
                Log.println(Log.DEBUG, "CAS.AI",
                    "$logTag: Loading Ad in progress, please wait for the load response")
            return
        }

        // This failure happens before loading is set, and it goes through the normal failure path
        // with code 10.
        if (request.casId.isEmpty()) {
            onAdLoadFailure(request, AdError(10,
                "The CAS ID cannot be empty. You can use `BuildConfig.APPLICATION_ID` to set CAS ID for your application or `CAS.TEST_ID` to test integration."))
            return
        }

        loadJob?.cancelJob()
        loadJob = null
        loading = true
        // The format is stored before unit selection and queue lookup, which both read it.
        request.format = format

        val mainAdapter = ServiceLocator.getOrCreateAdapter(context, request.casId)
        if (mainAdapter == null) {
            // Code 0 goes to the generic failure branch, which resets loading and may retry.
            onAdLoadFailure(request, AdError(0, "Application context not found"))
            return
        }

        // A new selection is needed when the last one was made before initialization, or when a
        // failure cleared the unit.
        if (notInitialized || request.unitConfig == null) {
            // With a context present, the activity is remembered for the services, the loader's
            // own reference is dropped and the format usage is saved.
            context?.let { context ->
                (context as? Activity)?.let { activity ->
                    ServiceLocator.contextService.activityHolder.reference = WeakReference(activity)
                }
                this.context = null
                val request = request
                if (request is MediationBannerAdRequest && format.isAdView) {
                    // Combine the size kind flag with the size id bit
                    val sizeType = run {
                        val size = request.adSize
                        val id = request.adSizeId
                        val sizeBits = if (size.isAdaptive) 8 else
                            if (size.isInline) {
                                if (id == 3) 48 else 32
                            } else 0
                        val idBit = when (id) {
                            0 -> 1
                            1 -> 2
                            2 -> 4
                            else -> 0
                        }
                        sizeBits or idBit
                    }
                    AdUsageStore.saveBannerSize(ServiceLocator.getPreferences(), sizeType, this.request.casId)
                } else {
                    AdUsageStore.saveFormat(ServiceLocator.getPreferences(), format.bit, this.request.casId)
                }
            }
            selectAdapterLoader(mainAdapter)
        }

        val isNative = format == AdFormat.NATIVE
        // All ad view formats share one queue
        val queueIndex = if (format.isAdView) 0 else format.value
        val requestQueue = mainAdapter.loadQueues[queueIndex]
            ?: LoadQueue().also { mainAdapter.loadQueues[queueIndex] = it }
        var isQueued = false

        // The callback is attached before queueing, so a request that is parked in the queue still
        // reports to this loader.
        request.setLoadCallback(this)

        synchronized(requestQueue.lock) {
            // A free slot, or the same request returning, for example after a failure reload,
            // takes the current position. A request already pending is not added twice.
            if (requestQueue.current == null || requestQueue.current === request) {
                requestQueue.current = request
                if (isNative)
                    requestQueue.loaders.add(this)
            } else {
                isQueued = true
                if (!requestQueue.pending.contains(request)) {
                    requestQueue.pending.add(request)
                    if (isNative)
                        requestQueue.loaders.add(this)
                }
            }
        }

        // A queued request starts nothing here; it stays in the queue's pending list.
        if (isQueued) {
            if (CAS.settings.debugMode)
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Another ad is already in the process of loading. " +
                        "The next loading will continue after the current one is completed.")
            return
        }

        // Only the request holding the queue slot reaches the actual mediation load.
        MediationRequestHelper.loadContent(request, this)
    }

    /**
     * Picks the first selected unit for the format. On the first call, it builds that list from
     * the remote format shares, taking each unit whose share is positive and whose label is Core;
     * for example, shares 0.5, 0 and 0.2 over units labelled Core, Core and Other select only the
     * first unit. Units with an invalid adapter are removed and the loop tries the next one. With
     * none left, it tries a direct loader, then falls back to default data with the main adapter.
     */
    open fun selectAdapterLoader(mainAdapter: MainAdAdapter) {
        request.unitConfig = null
        request.adapter = null
        request.unitId = ""
        notInitialized = !mainAdapter.isInitialized
        var failedUnit: MediationInfoImpl? = null

        while (true) {
            val format = request.format
            val unit = synchronized(mainAdapter.unitsLock) {
                val units = mainAdapter.selectedUnits[format.value]
                if (units != null) {
                    units.firstOrNull()
                } else {
                    val selectedCoreUnits = ArrayList<MediationInfoImpl>()
                    mainAdapter.selectedUnits[format.value] = selectedCoreUnits
                    mainAdapter.remoteData.formatShares[format.value]?.let { placeShares ->
                        var index = 0
                        for (share in placeShares) {
                            if (share > 0f) {
                                mainAdapter.remoteData.units.getOrNull(index)?.let { unit ->
                                    if (unit.label == "Core")
                                        selectedCoreUnits.add(unit)
                                }
                            }
                            index++
                        }
                    }
                    selectedCoreUnits.firstOrNull()
                }
            } ?: break

            val adapter = unit.source.createAdapter(true)
            if (adapter === InvalidMediationAdapter) {
                Log.println(Log.WARN, "CAS.AI",
                    "$logTag: " + AdRequestJob.adapterIntegrationMessage(unit.source))
                mainAdapter.removeUnit(request.format, unit)
                failedUnit = unit
                continue
            }

            MediationRequestHelper.lastCasId = request.casId

            // Before initialization, every format except APP_OPEN uses default data with the main
            // adapter, even when a core unit is available.
            if (notInitialized && request.format != AdFormat.APP_OPEN) {
                if (CAS.settings.debugMode)
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Ads has not been initialized yet")
                request.unitConfig = MediationRequestHelper.defaultData
                request.adapter = mainAdapter
            } else {
                request.unitConfig = unit
                request.adapter = adapter
                adapter.config.enabled = true
                if (CAS.settings.debugMode)
                    Log.println(Log.DEBUG, "CAS.AI",
                        "$logTag: Select core ${unit.source.displayName()} loader")
            }
            return
        }

        if (selectDirectLoader(mainAdapter.remoteData)) {
            if (CAS.settings.debugMode)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Select direct Google Ads loader")
            return
        }

        // The integration error is logged only when an invalid adapter was met and neither a core
        // nor a direct loader was chosen.
        failedUnit?.let {
            Log.println(Log.ERROR, "CAS.AI",
                "$logTag: " + AdRequestJob.adapterIntegrationMessage(it.source))
        }
        request.unitConfig = MediationRequestHelper.defaultData
        request.adapter = mainAdapter
    }

    open fun reportLoadEnd(error: AdError?) {
        request.reportLoadEnd(error)
    }


    abstract fun onLoadedAd(ad: MediationAd)

    abstract fun onLoadFailed(error: AdError)

    companion object {
        // Used by posted tasks, it reloads with the format already stored on the request.
        fun loadForRequestFormat(loader: AdLoaderBase) {
            loader.loadAdFormat(loader.request.format)
        }

        // Exceptions from the subclass are logged and not rethrown.
        fun notifyFailureSafe(loader: AdLoaderBase, error: AdError) {
            try {
                loader.onLoadFailed(error)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI",
                    loader.logTag + ": On Ad Failed" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
        }

        /**
         * Penalizes every unit of the failed unit's network, or with [wholeNetwork] false that
         * unit alone, and loads the format again.
         */
        fun handleAdapterFailure(
            casId: String,
            format: AdFormat,
            failedUnit: MediationInfoImpl,
            error: AdError,
            loader: AdLoaderBase,
            wholeNetwork: Boolean = true
        ) {
            // If no main adapter exists, the penalty is skipped but the reload still runs. The
            // failed unit is passed only for a single-unit penalty, and null means every unit of
            // the source id.
            ServiceLocator.getOrCreateAdapter(null, casId)?.let { adapter ->
                adapter.formatLoaders[format.value]?.penalizeFailedUnits(failedUnit.source.id, error, failedUnit.takeUnless { wholeNetwork })
            }
            loader.loadAdFormat(format)
        }
    }
}
