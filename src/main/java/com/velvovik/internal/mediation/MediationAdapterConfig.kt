package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.JsonUtils
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdLoadException
import com.velvovik.internal.content.AdRequestJob
import com.velvovik.internal.content.UnitConfigIterator
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationInitAdCallback
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationParameters
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

/**
 * The settings of one network adapter and its initialization request: the adapter's initAds
 * gets this request and answers it once, and the requests waiting for the initialization hear
 * the result.
 */
internal abstract class MediationAdapterConfig : AdRequestJob(""), MediationInitAdRequest {

    /** The adapter these settings belong to. */
    abstract val adapter: MediationAdapterBase

    /**
     * Guarded by its own monitor. The results copy the list and clear it under the lock, then call
     * the callbacks outside it, so callbacks never run while the lock is held.
     */
    private val initCallbacks = ArrayList<MediationInitAdCallback>()

    override val appID: String
        get() = appId

    /** The units of this network in the settings of the manager id ([getCasId]). */
    override val configurations: List<MediationParameters>
        get() = ServiceLocator.getOrCreateAdapter(null, casId)?.remoteData?.units?.filter { it.source.id == networkId }
            ?: listOfNotNull(unitConfig)

    override val isDebugLogsEnabled: Boolean
        get() = CAS.settings.debugMode

    /** Banner refresh interval of the remote settings in seconds; -1 when not set. */
    val refreshInterval: Int
        get() = getIntParameter("banner_refresh_sec", -1)

    final override fun getLogTag(): String {
            // Uses the explicit adapterName when set, otherwise the registry name for networkId
            // with an "Adapter" suffix.
            val name = adapterName ?: AdapterRegistry.findById(networkId).name + "Adapter"
            // State 10 means the adapter is being initialized
            return "$name${if (initState == 10) " > Initialization" else ""}"
        }

    @JvmField
    var adapterName: String? = null

    /**
     * Id of the adapter network.
     */
    @JvmField
    var networkId: Int = 33

    @JvmField
    var appId: String = ""

    /**
     * The current status of initialization adapter.
     */
    @JvmField
    @Volatile
    var initState = 1

    @JvmField
    var enabled = true

    @JvmField
    var adError: AdError? = null

    final override fun getParameter(key: String): Any? {
        // Job parameters take priority; the unit config is consulted only when the job has no
        // value for the key.
        return super.getParameter(key) ?: unitConfig?.getParameter(key)
    }

    fun getAppId() = appId

    /**
     * Registers [callback] for the result of the adapter's initialization. Returns this request
     * when the initialization has to be started (the caller adds its parameters and calls
     * [initialize]); null when the callback was answered already or waits for a running one.
     */
    fun applySettings(casId: String, callback: MediationInitAdCallback?): MediationAdapterConfig? {
        val error: AdError?
        synchronized(initCallbacks) {
            error = adError
            // Once a failure sets adError, later calls get that error at once and start no new
            // initialization. Only onSuccess clears adError.
            if (error == null && initState != 0) {
                // A callback is added before the running check, so callers that arrive during a
                // running initialization still hear its result. The same callback is never added
                // twice.
                if (callback != null && !initCallbacks.contains(callback)) initCallbacks.add(callback)
                // Another caller already started this initialization; this one only waits for the
                // result.
                if (initState == 10) return null
                // State 10 is set under the lock, so only one caller per initialization gets this
                // request back.
                initState = 10
                setCasId(casId)
                return this
            }
        }
        // The answer is given outside the lock. initState 0 with no error means the adapter is
        // initialized already.
        if (error != null) callback?.onInitAdFailure(error)
        else callback?.onInitAdSuccess()
        return null
    }

    /** Starts the adapter's initialization with the settings of the main adapter's id. */
    fun initialize() {
        initState = 10
        // For any network but 33, the remote settings of the adapter for casId are applied first,
        // so unitConfig and appId are filled before initAds reads them.
        if (networkId != 33) {
            ServiceLocator.getOrCreateAdapter(null, casId)?.let {
                applySettings(it.remoteData, null)
            }
        }
        // Set before initAds, so elapsedMillis in the success log covers the whole initialization.
        startTime = System.currentTimeMillis()
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Begin")
        }
        try {
            // The adapter answers through onSuccess or onFailure.
            adapter.initAds(this)
        } catch (e: Throwable) {
            // A throw from initAds becomes a failure, so the waiting callbacks are still released.
            onFailure(AdLoadException("Initialize adapter exception", e))
        }
    }

    override fun onSuccess() {
        cancelJob()
        val callbacks = synchronized(initCallbacks) {
            // State 0 with no error makes later applySettings calls answer success at once.
            initState = 0
            adError = null
            ArrayList(initCallbacks).also { initCallbacks.clear() }
        }
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Initialized [${elapsedMillis()} ms]")
        }
        for (callback in callbacks) {
            try {
                // Each callback is guarded, so one that throws does not keep the rest from hearing
                // the result.
                callback.onInitAdSuccess()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On init success" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
        }
    }

    override fun onFailure(error: AdError) {
        super.onFailure(error)
        val callbacks = synchronized(initCallbacks) {
            // State 1 and the stored error make later applySettings calls answer with this error
            // at once.
            initState = 1
            adError = error
            ArrayList(initCallbacks).also { initCallbacks.clear() }
        }
        for (callback in callbacks) {
            try {
                callback.onInitAdFailure(error)
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: On init failure" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
        }
    }

    fun setAdapterName(name: String?) {
        adapterName = name
    }

    fun setAppId(value: String) {
        appId = value
    }

    /**
     * Remote settings for this network are consumed once: after being copied into mediationData
     * under the lock, the slot is cleared so a later call does not overwrite it.
     */
    fun applySettings(remoteData: RemoteData?, settings: MediationInfoImpl?) {
        // Networks whose id is past the end of settingsArray get no remote settings applied.
        if (remoteData != null && networkId < remoteData.settingsArray.size) {
            remoteData.settingsArray[networkId]?.let {
                synchronized(lock) {
                    mediationData = JsonUtils.toMap(it)
                }
                remoteData.settingsArray[networkId] = null
            }
        }
        // An existing unitConfig is kept; otherwise the explicit settings win over the first
        // config from the iterator.
        if (unitConfig == null) {
            unitConfig = settings ?: UnitConfigIterator(remoteData, AdapterRegistry.findById(networkId)).next
        }
        // Each network reads its app id from a different key, and "appid" is the fallback for all
        // of them; the result is never null.
        if (appId.isEmpty()) {
            appId = when (networkId) {
                0 -> remoteData?.appId
                1 -> getStrParameter("ApplicationID")
                4 -> getStrParameter("GameID")
                5 -> remoteData?.accountId
                10 -> getStrParameter("AccountID")
                else -> null
            } ?: getStrParameter("appid") ?: ""
        }
    }
}
