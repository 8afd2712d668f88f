package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.bidding.BiddingHandler
import com.velvovik.internal.bidding.BidAd
import com.velvovik.internal.content.LoadQueue
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.android.CAS

/**
 * The built-in mediation of one manager id (source id 33): it reads the id's settings, keeps the
 * units per format, and loads each format through its [MediationFormatLoader].
 */
internal class MainAdAdapter(val casId: String) : MediationAdapterBase(), MediationInitAdCallback,
    ConsentFlow.OnDismissListener {

    var manager: MediationManagerImpl? = null
    /**
     * Taken and cleared by notifyInitialized, so each listener hears at most one result.
     */
    var initListeners: ArrayList<InitializationListener>? = null

    /**
     * Empty settings until initAds or applyRemoteData sets real ones.
     */
    var remoteData: RemoteData = RemoteData("{}")
        private set

    val eventTracker = AdEventTracker(casId)

    /** The status of the consent flow that this id's build started: null while it runs, 0 without one. */
    @Volatile
    var consentFlowStatus: Int? = 0

    /** The completion listeners' call, waiting on the main thread for that consent flow to end. */
    private var pendingInit: (() -> Unit)? = null

    /** Load queues by format value; all ad view formats share the first. */
    val loadQueues = arrayOfNulls<LoadQueue>(AdFormat.values().size)

    /**
     * Guards selectedUnits only; the loaders are replaced without it.
     */
    val unitsLock = Any()

    /** The "Core" units chosen per format value, built on first use. */
    val selectedUnits = arrayOfNulls<ArrayList<MediationInfoImpl>>(AdFormat.values().size)

    /** The loader of each format value. */
    val formatLoaders = arrayOfNulls<MediationFormatLoader>(AdFormat.values().size)

    init {
        // Source id 33 marks this mediation in its own config.
        config.networkId = 33
        config.adapterName = "Mediation"
    }

    /**
     * Always throws: this adapter has no activity class of its own.
     */
    override fun getActivityClass(): Class<*> {
        throw ClassNotFoundException()
    }

    override fun getSDKVersion(): String = CAS.getSDKVersion()

    override fun getAdapterVersion(): String = CAS.getSDKVersion()

    /**
     * Null when the settings have no unit for the format.
     */
    fun getAdLoader(format: AdFormat): MediationFormatLoader? = formatLoaders[format.value]

    fun removeUnit(format: AdFormat, unit: MediationInfoImpl) {
        synchronized(unitsLock) {
            selectedUnits[format.value]?.remove(unit)
        }
    }

    /**
     * Reads the settings (the app's raw file, then the cached file, then the defaults) and builds
     * the loaders.
     */
    override fun initAds(request: MediationInitAdRequest) {
        val context = request.context
        // The first source that gives data wins; the defaults always end the chain.
        val data = SettingsLoader.loadRawSettings(context, "")
            ?: SettingsLoader.loadCachedSettings(context, "")
            ?: SettingsLoader.loadDefaultSettings()
        applyRemoteData(data)
        // Reported after the loaders are built, so loads that follow find them.
        request.onSuccess()
    }

    /** The completion listeners hear the end of the initialization through this callback. */
    override fun onInitAdSuccess() {
        notifyInitialized(null)
    }

    override fun onInitAdFailure(error: AdError) {
        notifyInitialized(error.message)
    }

    fun applyRemoteData(data: RemoteData) {
        // The data is stored before the loaders are built and before the settings listener runs.
        remoteData = data
        config.applySettings(data, null)
        synchronized(unitsLock) {
            // Cleared so that units chosen from the previous settings are chosen again.
            selectedUnits.fill(null)
        }
        for (format in AdFormat.values()) {
            // Every format's loader is replaced, with null for a format without units.
            formatLoaders[format.value] = createLoader(format, data)
        }
        (CAS.settings as? RemoteSettingsListener)?.applyRemoteSettings(this)
        if (CAS.settings.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$logTag: Applied settings with ${data.units.size} units: " + data.units.joinToString()
            )
        }
    }

    /**
     * The units that serve [format] go to the waterfall, in order of level (highest first) and
     * floor (highest first); the units of a network with a bid source go to the bidding handler.
     */
    private fun createLoader(format: AdFormat, data: RemoteData): MediationFormatLoader? {
        val waterfall = ArrayList<MediationAdHolder>()
        val bidSources = ArrayList<BidAd>()
        for (index in data.units.indices) {
            if (!data.isUnitOfFormat(index, format)) continue
            val unit = data.units[index]
            val request = MediationRequestHelper.createRequest(format, casId)
            request.unitConfig = unit
            // A unit with no floor in oEcpm gets 0.0.
            request.floor = data.oEcpm.getOrNull(index) ?: 0.0
            // Building the loaders creates the adapter of every unit that serves a format.
            val adapter = unit.source.createAdapter(true)
            // A failing bid source is logged, and the unit falls back to the waterfall.
            val bidSource = try {
                MediationRequestHelper.createBidSource(request, unit, adapter, data)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: Create bid source $unit" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
                null
            }
            if (bidSource != null) {
                bidSources.add(bidSource)
            } else {
                waterfall.add(MediationAdHolder(unit, request))
            }
        }
        // No units for the format means no loader, so loadFormat later fails with code 10.
        if (waterfall.isEmpty() && bidSources.isEmpty()) return null
        // For example, units at level 12 floor 0.5, level 12 floor 1.0 and level 5 floor 3.0 load
        // as 12/1.0, 12/0.5, 5/3.0.
        waterfall.sortWith(
            compareByDescending<MediationAdHolder> { it.mediationData.lvl }
                .thenByDescending { it.request.floor }
        )
        val handlers = ArrayList<AdapterEntry>()
        if (waterfall.isNotEmpty()) {
            // The waterfall handler comes before the bidding handler in the array.
            handlers.add(MediationWaterfall(waterfall.toTypedArray(), false))
        }
        if (bidSources.isNotEmpty()) {
            handlers.add(BiddingHandler(bidSources.toTypedArray()))
        }
        return MediationFormatLoader(format, handlers.toTypedArray(), 0)
    }

    private fun loadFormat(request: MediationAdUnitRequest): MediationAdLoader? {
        val loader = formatLoaders[request.format.value]
        if (loader == null) {
            // The request hears the failure here, and its caller gets no loader.
            request.onFailure(AdError(10, "No units for ${request.format.label} in the settings"))
        }
        return loader
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? = loadFormat(request)

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? = loadFormat(request)

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? = loadFormat(request)

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? = loadFormat(request)

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? = loadFormat(request)

    /** Runs on the main thread when the consent flow that this id's build started ends. */
    override fun onConsentFlowDismissed(status: Int) {
        // The status is stored before the waiting call runs, so that call reads the final status.
        consentFlowStatus = status
        // Runs the waiting listeners at most once; with none waiting only the status is kept.
        pendingInit?.invoke()
        pendingInit = null
    }

    /** The completion listeners hear the result once the consent flow of the build, if any, ended. */
    private fun notifyInitialized(error: String?) {
        // Only the first result reaches the listeners; without a manager they are dropped and
        // never called.
        val listeners = initListeners ?: return
        initListeners = null
        val manager = manager ?: return
        CASHandler.main {
            // Parked in pendingInit: it runs at once when no consent flow is running, otherwise
            // when onConsentFlowDismissed reports the flow's end.
            pendingInit = {
                val status = consentFlowStatus ?: 0
                val consent = ServiceLocator.consentInfo
                val config = InitialConfiguration(
                    error, manager, null, status != 0 && (consent.isAppliesGDPR || consent.isAppliesCCPA), status
                )
                for (listener in listeners) {
                    // One failing listener is logged and the others still run.
                    try {
                        listener.onCASInitialized(config)
                    } catch (e: Throwable) {
                        Log.println(
                            Log.ERROR, "CAS.AI",
                            "$logTag: On initialized" + ThrowableFormatter.format(e, StringBuilder(": "))
                        )
                    }
                }
            }
            consentFlowStatus?.let { onConsentFlowDismissed(it) }
        }
    }

    /**
     * Counts the ad events of this id by event type (0 requested, 2 shown, 3 impression, 4 click)
     * and logs them in debug mode.
     */
    class AdEventTracker(val casId: String) {
        /**
         * Counts for the tracker's lifetime; the third impression of a format gives key
         * "<label>_3" and count 3.
         */
        private val counts = HashMap<String, Int>()

        fun trackEvent(type: Int, format: AdFormat, ad: MediationAd?) {
            val key = "${format.label}_$type"
            // Counted under the map's lock, so concurrent events each get a distinct number.
            val count = synchronized(counts) {
                ((counts[key] ?: 0) + 1).also { counts[key] = it }
            }
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    "$casId > ${format.label}: Event $type #$count" + (ad?.let { " from ${it.sourceName}" } ?: "")
                )
            }
        }

        fun postEvent(type: Int, format: AdFormat, ad: MediationAd?) {
            // Counted later on CASHandler; onAdsRendered counts at once on the calling thread.
            CASHandler.post { trackEvent(type, format, ad) }
        }

        fun onAdsRendered(type: Int, format: AdFormat, ad: MediationAd?) {
            trackEvent(type, format, ad)
        }
    }
}
