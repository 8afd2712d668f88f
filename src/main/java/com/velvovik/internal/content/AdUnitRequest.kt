/*
 * Runs one ad unit request against a mediation adapter, through either a load path or a
 * signal-collection path. initAndLoadAd and initAndCollectSignals store a weakly held callback and
 * call initAdapter, which resolves the adapter and unit id, applies settings and initializes.
 * onInitAdSuccess then goes to collectSignals if a signal callback is held, otherwise to
 * loadAdContent. Results come back through onAdLoaded, onSuccess or onFailure. Which callback
 * holder is filled decides where a result goes, and clearing a holder marks that path as finished;
 * the parameters map is read and written under lock.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.adapters.exchange.api.exceptions.ExchangeApiException
import com.velvovik.internal.EventHolder
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.InvalidMediationAdapter
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.mediation.MediationRequestHelper
import com.velvovik.internal.services.HttpRequestTask
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationMutableAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import okhttp3.Request

/**
 * Abstract base for the format-specific requests. Subclasses implement handleRequest, which copy()
 * calls on the new instance with the source request. Casts such as `this as
 * MediationBannerAdRequest` assume that a subclass for a given format value also implements the
 * matching request interface; otherwise they throw ClassCastException.
 */
@PublishedApi
internal abstract class AdUnitRequest(
    final override var format: AdFormat,
    casId: String
) : AdRequestJob(casId), MediationAdUnitRequest, MediationInitAdCallback,
    MediationAdSignalRequest, MediationMutableAdUnitRequest, MediationAdContentRequest {

    /**
     * Stays null until it is set directly, by setSourceId, by copy(), or lazily by resolveAdapter
     * from the unit config's source.
     */
    @JvmField
    var adapter: MediationAdapterBase? = null

    /**
     * Empty means unresolved. initAdapter fills it for adapters that are not MainAdAdapter, and
     * once set, getUnitId returns it for the key "id".
     */
    final override var unitId = ""

    /**
     * When non-null, createLoader skips the obsolete agent API, and onAdLoaded marks a fallback
     * price with precision 1 instead of 2.
     */
    final override var bidResponse: String? = null
    /**
     * Copied into costPerMille by onAdLoaded when the loaded ad reports zero, and shown in the
     * debug load log.
     */
    final override var floor: Double = 0.0
    /**
     * Read from the global settings on each access, not cached.
     */
    final override val isStartVideoMuted: Boolean
        get() = CAS.settings.mutedAdSounds

    /**
     * Only a WeakReference is kept. It is cleared after a success and after any non-timeout
     * failure; a null here means the load path has completed.
     */
    @JvmField
    val loadCallbackHolder = EventHolder<MediationAdLoadCallback>(null)
    /**
     * A held callback sends init success, failure and success results down the signal path instead
     * of the load path.
     */
    @JvmField
    val signalCallbackHolder = EventHolder<MediationAdSignalCallback>(null)

    /**
     * Null when the callback was never set, has been cleared, or has been garbage collected.
     */
    val loadCallback: MediationAdLoadCallback?
        get() = loadCallbackHolder.reference?.get()

    /**
     * Called by copy() on the fresh request so that it can take its format-specific data from the
     * source request.
     */
    abstract fun handleRequest(request: MediationAdUnitRequest)

    /**
     * The default accepts every request; subclasses may narrow this.
     */
    open fun isAdapterIntegrated(
        request: AdRequestJob
    ): Boolean = true

    /** Whether an ad cached by the unit [request] still suits this main request. */
    open fun shouldLoad(request: AdUnitRequest): Boolean = true

    /**
     * The load callback's tag is preferred, with the format label as fallback. With neither a
     * callback nor an adapter, the result is the format label followed by " > (Adapter not set)".
     */
    final override fun getLogTag(): String {
        return "${loadCallback?.logTag ?: format.label} > ${adapter?.logTag ?: "(Adapter not set)"}"
    }

    /**
     * Unit config values win. The base job's parameters are consulted only when there is no unit
     * config or it returns null for the key.
     */
    final override fun getParameter(key: String): Any? {
        return unitConfig?.getParameter(key) ?: super.getParameter(key)
    }

    /**
     * Lookup order: a set unitId answers the key "id" directly. Otherwise the parameter
     * "<format.field>_<key>" is read, and for a banner-context MEDIUM_RECTANGLE it is
     * "<format.field>_<key>mrec", so key "id" becomes "..._idmrec". An empty value counts as
     * missing.
     */
    final override fun getUnitId(key: String, strict: Boolean, forBanner: Boolean): String? {
        if (unitId.isNotEmpty() && key == "id") return unitId

        var parameterKey = "${format.field}_$key"
        if (forBanner && format == AdFormat.MEDIUM_RECTANGLE) {
            parameterKey += "mrec"
        }

        val value = getStrParameter(parameterKey)
        if (!value.isNullOrEmpty()) return value
        // A strict miss reports the failure and still returns null, so callers must handle null in
        // both modes.
        if (strict) onFailure(AdError(10,
            "Required ${format.label} Unit Id not set for key '$key'"))
        return null
    }

    /**
     * Source id 33 swaps in the default data and the service locator's adapter for this casId. Any
     * other id keeps the current adapter when its config already has that network id; otherwise it
     * drops unitConfig and creates a new adapter from the registry.
     */
    final override fun setSourceId(sourceId: Int) {
        if (sourceId == 33) {
            unitConfig = MediationRequestHelper.defaultData
            adapter = ServiceLocator.getOrCreateAdapter(context, casId)
            return
        }
        val config = adapter?.config
        if (config != null && config.networkId == sourceId) {
            return
        }
        unitConfig = null
        adapter = AdapterRegistry.findById(sourceId).createAdapter(true)
    }

    fun getAdapter(): MediationAdapterBase? {
        return adapter
    }

    fun setAdapter(adapter: MediationAdapterBase?) {
        this.adapter = adapter
    }

    /**
     * Exceptions from the fallback loadAd calls propagate to loadWithAgent, which turns them into
     * failures. The obsolete agent API is tried only on a MediationAdapter that has no bid
     * response and a non-null unit config.
     */
    @Throws(ExchangeApiException::class)
    open fun createLoader(adapter: MediationAdapterBase): MediationAdLoader? {
        if (adapter is MediationAdapter) {
            val unitConfig = unitConfig
            var agent: MediationAgent? = null
            if (bidResponse == null && unitConfig != null) {
                try {
                    agent = when (format.value) {
                        1 -> adapter.initInterstitial(unitConfig)
                        2 -> adapter.initRewarded(unitConfig)
                        // Format value 5 always uses the fixed MEDIUM_RECTANGLE size; values 0 and
                        // 6 use the request's own adSize.
                        5 -> adapter.initBanner(unitConfig, AdSize.MEDIUM_RECTANGLE)
                        0, 6 -> adapter.initBanner(unitConfig, (this as MediationBannerAdRequest).adSize)
                        else -> null
                    }
                } catch (e: NotImplementedError) {
                    // Adapter does not support the obsolete agent API
                } catch (e: Throwable) {
                    if (CAS.settings.debugMode) {
                        Log.println(Log.DEBUG, "CAS.AI", "$logTag: (Obsolete) Create agent failed: $e")
                    }
                }
            }
            // The agent itself serves as the loader, so loadWithAgent handles it according to the
            // loader interfaces it implements.
            if (agent != null) return agent
        }
        return when (format.value) {
            0, 5, 6 -> adapter.loadAd(this as MediationBannerAdRequest)
            1 -> adapter.loadAd(this as MediationInterstitialAdRequest)
            2 -> adapter.loadAd(this as MediationRewardedAdRequest)
            3 -> adapter.loadAd(this as MediationAppOpenAdRequest)
            4 -> adapter.loadAd(this as MediationNativeAdRequest)
            else -> {
                onFormatNotImplemented()
                null
            }
        }
    }

    /**
     * Passing null clears the holder. A weak reference keeps the request from holding the caller
     * alive.
     */
    fun setSignalCallback(callback: MediationAdSignalCallback?) {
        signalCallbackHolder.reference = if (callback != null) WeakReference(callback) else null
    }

    fun setLoadCallback(callback: MediationAdLoadCallback?) {
        loadCallbackHolder.reference = if (callback != null) WeakReference(callback) else null
    }

    /**
     * The callback must be stored before initAdapter, because onInitAdSuccess decides between
     * signals and loading by checking this holder.
     */
    final override fun initAndCollectSignals(callback: MediationAdSignalCallback) {
        setSignalCallback(callback)
        initAdapter()
    }

    /**
     * Steps: resolve the adapter, fill in the unit id if needed, let the config apply settings,
     * copy the parameters into the extras, then initialize. Any failure is reported through
     * onFailure and stops the sequence.
     */
    fun initAdapter() {
        val adapter = resolveAdapter() ?: return

        // Skipped for MainAdAdapter and whenever a unit id is already set, for example by copy().
        if (unitId.isEmpty() && adapter !is MainAdAdapter) {
            val config = AdapterRegistry.findById(adapter.config.networkId)
            val id = config.id
            // Networks without a configurable unit id key use the unit label
            val defaultKey = when (id) {
                // For these ids, and for 26, 31 and 33, no key is looked up and unitLabel becomes
                // the unit id.
                2, 7, 13 -> null
                23 -> "unit"
                26, 31, 33 -> null
                else -> "id"
            }
            if (defaultKey == null) {
                unitId = unitLabel
            } else {
                // The network-specific key is tried before the default key. For id 1 that means
                // "PlacementID", then "id"; id 23 has no network key and tries only "unit". The
                // failure message names the network key when one exists.
                val networkKey = when (id) {
                    0 -> "AdUnit"
                    1, 4 -> "PlacementID"
                    5 -> "zoneID"
                    10 -> "PlacementID"
                    else -> null
                }
                if ((networkKey == null || !resolveUnitIdFor(config, networkKey)) &&
                    !resolveUnitIdFor(config, defaultKey)
                ) {
                    onFailure(AdError(10,
                        "Required ${format.label} Unit Id not set for key '${networkKey ?: defaultKey}'"))
                    return
                }
            }
        }
        try {
            // A null result from applySettings ends initialization at this point.
            val extras = adapter.config.applySettings(casId, this) ?: return
            // An existing unit config on the adapter's config is left in place.
            if (adapter.config.unitConfig == null) {
                adapter.config.unitConfig = unitConfig
            }
            // Held under lock because copy() and onAdLoaded read the same parameters under this
            // lock.
            synchronized(lock) {
                parameters?.forEach { (key, param) ->
                    extras.setParameter(key, param)
                }
            }
            extras.initialize()
        } catch (e: Throwable) {
            // Any throwable from settings, parameter copying or initialize becomes a load failure.
            onFailure(AdLoadException("Initialize adapter exception", e))
        }
    }

    /**
     * Returns the cached adapter when one exists; otherwise it builds one from the unit config's
     * source and caches it. A missing unit config and the InvalidMediationAdapter result each
     * report a different failure and return null.
     */
    fun resolveAdapter(): MediationAdapterBase? {
        adapter?.let { return it }
        val adapter = unitConfig?.source?.createAdapter(true)
        if (adapter == null) {
            onFailure(AdLoadException("Not set required info to load ad", Error()))
            return null
        }
        if (adapter === InvalidMediationAdapter) {
            onFailure(AdError.NOT_INITIALIZED)
            return null
        }
        this.adapter = adapter
        return adapter
    }

    fun onFormatNotImplemented() {
        onFailure(AdError(10, "Format not implemented"))
    }

    /**
     * Load counterpart of initAndCollectSignals: storing the load callback first makes
     * onInitAdSuccess choose loadAdContent.
     */
    final override fun initAndLoadAd(callback: MediationAdLoadCallback) {
        setLoadCallback(callback)
        initAdapter()
    }

    /**
     * The new request gets unit id, config, adapter, bid and floor from this one, but its callback
     * holders are new and empty, so it needs its own init call.
     */
    fun copy(): AdUnitRequest {
        val newRequest = MediationRequestHelper.createRequest(format, casId)
        newRequest.handleRequest(this)
        newRequest.unitId = unitId
        newRequest.unitConfig = unitConfig
        newRequest.adapter = adapter
        newRequest.bidResponse = bidResponse
        newRequest.floor = floor
        synchronized(lock) {
            newRequest.parameters = parameters
        }
        return newRequest
    }

    /**
     * A signal callback that is still held takes precedence over loading.
     */
    final override fun onInitAdSuccess() {
        val signalCallback = signalCallbackHolder.reference?.get()
        if (signalCallback != null) {
            collectSignals(signalCallback)
        } else {
            loadAdContent()
        }
    }

    final override fun onInitAdFailure(error: AdError) {
        onFailure(error)
    }

    final override fun loadAdContent() {
        val callback = loadCallback
        // With no callback left, the end is reported to the main adapter's load queue instead of
        // loading.
        if (callback == null) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Callback lost due loading process")
            reportLoadEnd(null)
            return
        }

        val adapter = adapter
        if (adapter == null) {
            onFailure(AdLoadException("Not set required info to load ad", Error()))
            return
        }

        // When the callback is an AdLoaderBase that is not yet initialized and the adapter is
        // MainAdAdapter, the whole flow is posted again: pick the loader, store the callback
        // again, and rerun initAdapter.
        if (adapter is MainAdAdapter && callback is AdLoaderBase && callback.notInitialized) {
            if (CAS.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI",
                    "${callback.logTag}: Restart load process after Main adapter initialized")
            }
            CASHandler.post {
                callback.selectAdapterLoader(adapter)
                setLoadCallback(callback)
                initAdapter()
            }
            return
        }

        // Wraps loadWithAgent so that a throwable on either thread becomes a failure rather than
        // escaping the executor.
        fun runLoad() {
            try {
                loadWithAgent(adapter, null)
            } catch (e: Throwable) {
                onFailure(AdLoadException("Load source ad failed", e))
            }
        }

        val runnable = Runnable { runLoad() }
        // Formats flagged in the bit mask are loaded on the main thread
        if ((adapter.config.getIntParameter("in_ui_load", 0) and format.bit) == format.bit) {
            CASHandler.main(runnable)
        } else {
            CASHandler.postIO(runnable)
        }
    }

    /**
     * The job is cancelled first, and the holder is cleared before the callback runs, so a
     * repeated success only logs a warning. An exception thrown by the callback is logged and not
     * rethrown.
     */
    final override fun onSuccess(signalsData: String) {
        cancelJob()
        val signalCallback = signalCallbackHolder.reference?.get()
        if (signalCallback == null) {
            Log.println(Log.WARN, "CAS.AI", "$logTag: Collect signals success but callback is not set")
            return
        }
        setSignalCallback(null)
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Signals [${elapsedMillis()} ms]: $signalsData")
        }
        try {
            signalCallback.onSignalAdSuccess(signalsData)
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI",
                "$logTag: Signal success" + ThrowableFormatter.format(e, StringBuilder(": ")))
        }
    }

    /**
     * The signal path is checked first and, if taken, clears its callback and returns. The load
     * path reports through super.onFailure, optionally requests the loss URL, and then notifies
     * the load callback.
     */
    final override fun onFailure(error: AdError) {
        val signalCallback = signalCallbackHolder.reference?.get()
        if (signalCallback != null) {
            super.onFailure(error)
            setSignalCallback(null)
            try {
                signalCallback.onSignalAdFailure(error)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI",
                    "$logTag: Signal failure" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
            return
        }

        super.onFailure(error)
        val loadCallback = loadCallback
        // A failure with no load callback has arrived after completion, so it only logs and
        // reports the end to the load queue.
        if (loadCallback == null) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Ad load failure after request completed")
            reportLoadEnd(null)
            return
        }

        // A timeout keeps the load callback attached so the same request can still report
        // later; every other failure detaches it so any late result is treated as arriving after
        // completion.
        if (error.code != AdError.TIMEOUT.code) setLoadCallback(null)

        // Read from this request's local parameters; only a present value triggers the loss notice
        // below.
        val lossUrlParameter = getLocalParameter("cas_loss_url")
        if (lossUrlParameter != null) {
            val lossUrl = lossUrlParameter.toString()
            // A loss URL that still holds the auction-loss macro is skipped; only an already
            // expanded URL is requested here, on the IO executor.
            if (!lossUrl.contains("\${AUCTION_LOSS}")) {
                if (CAS.settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Loss notice on load content failed")
                }
                val builder = Request.Builder().url(lossUrl)
                val task = HttpRequestTask(builder, this, null)
                val userAgent = ServiceLocator.deviceTargeting.userAgent
                if (userAgent != null) {
                    builder.header("User-Agent", userAgent)
                }
                CASHandler.postIO(task)
            }
        }

        // Code 10 errors get the source network's name prefixed, so "Format not implemented"
        // becomes "<network name> Format not implemented". Exceptions from the callback are
        // logged.
        try {
            val unitConfig = unitConfig
            if (unitConfig != null && error.code == 10) {
                val network = unitConfig.source.name
                loadCallback.onAdLoadFailure(this, AdError(error.code, "$network ${error.message}"))
            } else {
                loadCallback.onAdLoadFailure(this, error)
            }
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI",
                "$logTag: Load failure" + ThrowableFormatter.format(e, StringBuilder(": ")))
        }
    }

    /**
     * Does nothing when the service locator returns no main adapter. The slot's LoadQueue is
     * created on first use and kept in the main adapter's loadQueues.
     */
    fun reportLoadEnd(error: AdError?) {
        val mainAdapter = ServiceLocator.getOrCreateAdapter(null, casId) ?: return
        // All ad view formats share the first slot
        val index = if (format.isAdView) 0 else format.value
        var slot = mainAdapter.loadQueues[index]
        if (slot == null) {
            slot = LoadQueue()
            mainAdapter.loadQueues[index] = slot
        }
        slot.reportLoadEnd(this, error)
    }

    /**
     * Id 23 resolves with "unit"; every other source uses "rtb".
     */
    fun resolveDefaultUnitId(sourceConfig: AdapterInfo): Boolean {
        return resolveUnitIdFor(sourceConfig, if (sourceConfig.id == 23) "unit" else "rtb")
    }

    /**
     * Ad-view formats first look for a native unit id under "<field>_<nativeField>_<apiKey>", then
     * "<field>_<nativeField>id". A hit permanently switches this request's format to NATIVE.
     * Returns false, leaving unitId untouched, when nothing is found.
     */
    fun resolveUnitIdFor(config: AdapterInfo, apiKey: String): Boolean {
        if (format.isAdView) {
            var nativeUnitId = getStrParameter(format.field + "_" + AdFormat.NATIVE.field + "_" + apiKey)
            if (nativeUnitId == null) {
                nativeUnitId = getStrParameter(format.field + "_" + AdFormat.NATIVE.field + "id")
            }
            if (nativeUnitId != null) {
                format = AdFormat.NATIVE
                unitId = nativeUnitId
                return true
            }
        }

        var key = apiKey
        if (format == AdFormat.MEDIUM_RECTANGLE) {
            val separateMrecDefault = when (config.id) {
                1, 6, 11, 16, 24, 19, 20 -> 1 // separate mrec unit id by default
                else -> 0 // shared with banner by default
            }
            // Example: a MEDIUM_RECTANGLE request on config id 1 with no uniq_mrec parameter
            // defaults to 1, so apiKey "id" is looked up as "<field>_idmrec". Id 2 defaults to 0
            // and reads "<field>_id".
            if (config.getIntParameter("uniq_mrec", separateMrecDefault) == 1) {
                key += "mrec"
            }
        }

        val foundUnitId = getStrParameter(format.field + "_" + key)
        if (foundUnitId == null) return false
        unitId = foundUnitId
        return true
    }

    /**
     * resolveAdapter may fail and report through onFailure. The callback is stored first so that
     * the failure takes the signal path.
     */
    fun collectSignals(callback: MediationAdSignalCallback) {
        setSignalCallback(callback)
        val adapter = resolveAdapter() ?: return

        fun runCollectSignals() {
            signalCallbackHolder.reference = WeakReference(callback)
            startTime = System.currentTimeMillis()
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Collect signals [$unitId]")
            }

            try {
                adapter.collectSignals(this)
                // A callback still held means the adapter has not answered synchronously. Any
                // pending job is then cancelled and this job is posted again with 3000; a
                // synchronous answer has already cleared the holder and skips this.
                if (signalCallbackHolder.reference?.get() != null) {
                    cancelJob()
                    CASHandler.post(3000, this)
                }
            } catch (e: ActivityNotFoundException) {
                onFailure(AdError(0, "Required context (Activity) not found"))
            } catch (e: Throwable) {
                onFailure(AdLoadException("Collect signals exception", e))
            }
        }

        val runnable = Runnable { runCollectSignals() }
        // Unlike in_ui_load, this is a plain flag: only the value 1 selects the main thread.
        if (adapter.config.getIntParameter("in_ui_signals", 0) == 1) {
            CASHandler.main(runnable)
        } else {
            CASHandler.postIO(runnable)
        }
    }

    /**
     * A non-null agent skips createLoader. onAdLoadBegin is always called once a loader is
     * decided, even with null. A loader implementing both interfaces runs loadAd synchronously
     * here and loadAdUI later on the main thread.
     */
    fun loadWithAgent(adapter: MediationAdapterBase, agent: MediationAgent?) {
        val callback = loadCallback
        if (callback == null) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Callback lost due loading process")
            reportLoadEnd(null)
            return
        }
        if (CAS.settings.debugMode) {
            val size = if (format.isAdView) (this as MediationBannerAdRequest).adSize.toString() else ""
            // In debug mode, the bid response is cut to its first 50 characters for the log.
            val bid = bidResponse?.let { it.take(50) + "..." } ?: ""
            Log.println(Log.DEBUG, "CAS.AI",
                "$logTag: Load Ad $size[$unitId; $${ServiceLocator.priceFormatter.format(floor)}; $bid]")
        }
        startTime = System.currentTimeMillis()

        val loader: MediationAdLoader? = agent ?: try {
            createLoader(adapter)
        } catch (e: ActivityNotFoundException) {
            onFailure(AdError(0, "Required context (Activity) not found"))
            return
        } catch (e: Throwable) {
            onFailure(AdLoadException("Adapter loader exception", e))
            return
        }
        callback.onAdLoadBegin(this, loader)
        if (loader == null) return

        // Source info is applied and extras are cleared before loading, so onAdLoaded sees the
        // ad's own extras or none.
        if (loader is MediationAd) applySourceInfo(loader)
        if (loader is MediationAd) loader.extras = null

        if (loader is MediationAdLoaderWork) {
            try {
                loader.loadAd(this)
            } catch (e: ActivityNotFoundException) {
                onFailure(AdError(0, "Required context (Activity) not found"))
                return
            } catch (e: Throwable) {
                onFailure(AdLoadException("Loader Work exception", e))
                return
            }
        }
        if (loader is MediationAdLoaderUI) {
            CASHandler.main {
                try {
                    loader.loadAdUI(this)
                } catch (e: ActivityNotFoundException) {
                    onFailure(AdError(0, "Required context (Activity) not found"))
                } catch (e: Throwable) {
                    onFailure(AdLoadException("Loader UI exception", e))
                }
            }
        }
    }

    /**
     * The request's unitId is filled in only on a MediationAdBase with an empty one. Source id 33
     * is replaced by the unit config's source id, or else by the adapter's network id; the source
     * name is copied only when that source id is 32.
     */
    fun applySourceInfo(newAd: MediationAd) {
        if (newAd.unitId.isEmpty() && newAd is MediationAdBase) {
            newAd.unitId = unitId
        }
        if (newAd.sourceId == 33) {
            if (unitConfig != null) {
                newAd.sourceId = unitConfig!!.source.id
                if (unitConfig!!.source.id == 32) {
                    newAd.sourceName = unitConfig!!.source.name
                }
            } else if (adapter != null) {
                newAd.sourceId = adapter!!.config.networkId
            }
        }
    }

    /**
     * The timeout job is cancelled first. A load callback that is already gone means the ad
     * arrived late, so it is destroyed and nothing is reported.
     */
    fun onAdLoaded(request: MediationAdUnitRequest?, newAd: MediationAd) {
        cancelJob()
        applySourceInfo(newAd)

        val callback = loadCallback
        if (callback == null) {
            val sourceName = if (newAd.sourceId == 32) newAd.sourceName else AdNetwork.getDisplayName(
                newAd.sourceId)
            Log.println(Log.ERROR, "CAS.AI",
                "$logTag > $sourceName: Ad loaded after request completed. Ad destroying cause request callback not set.")
            try {
                newAd.destroy()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI",
                    "$logTag: On Destroy" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
            return
        }

        // The bid creative id fills in only when the ad has none of its own.
        val creativeId = getLocalParameter("cas_bid_crid") as? String
        if (creativeId != null && newAd.creativeId == null) {
            newAd.creativeId = creativeId
        }

        synchronized(lock) {
            val params = parameters
            if (!params.isNullOrEmpty()) {
                newAd.extras?.let { extras ->
                    params.forEach { (key, param) ->
                        extras.setParameter(key, param)
                    }
                }
            }

            // return@synchronized leaves only the locked block; the price fallback and the success
            // callback below still run.
            if (unitConfig == null || newAd.extras != null || newAd is MediationAdBid)
                return@synchronized

            val data = if (params.isNullOrEmpty()) null else HashMap(params)
            // A source id that differs from the unit config's source is labelled "Lost" and gets
            // the registry info of the ad's actual source.
            if (unitConfig!!.source.id == newAd.sourceId) {
                newAd.extras = UnitLabelData(data, unitConfig!!.label, unitConfig!!.source)
            } else {
                newAd.extras = UnitLabelData(data, "Lost", AdapterRegistry.findById(newAd.sourceId))
            }
        }

        // Example: floor 1.5 with no bid response gives costPerMille 1.5 and precision 2. Bids and
        // ads with precision 0 are left unchanged.
        if (newAd.costPerMille == 0.0 && newAd.revenuePrecision != 0 && newAd !is MediationAdBid) {
            newAd.costPerMille = floor
            // 2 - price floor, 1 - bid
            newAd.revenuePrecision = if (bidResponse == null) 2 else 1
        }
        if (CAS.settings.debugMode) {
            val sourceName = if (newAd.sourceId == 32) newAd.sourceName else AdNetwork.getDisplayName(
                newAd.sourceId)
            val kind = if (newAd is MediationAdBid) "Bid " else "Content loaded "
            Log.println(Log.DEBUG, "CAS.AI",
                "$logTag > $sourceName: $kind$${ServiceLocator.priceFormatter.format(newAd.costPerMille)} [${elapsedMillis()} ms]")
        }

        // Clearing the callback before notifying makes any later load or failure count as arriving
        // after completion.
        setLoadCallback(null)
        callback.onAdLoadSuccess(request ?: this, newAd)
    }

    /**
     * These three casts throw ClassCastException when the concrete subclass lacks the requested
     * interface.
     */
    final override fun forBannerAd(): MediationBannerAdRequest {
        return this as MediationBannerAdRequest
    }

    final override fun forNativeAd(): MediationNativeAdRequest {
        return this as MediationNativeAdRequest
    }

    final override fun forScreenAd(): MediationScreenAdRequest {
        return this as MediationScreenAdRequest
    }
}
