package com.velvovik.internal.services

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.mediation.DebugUnit
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.android.CAS
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The library's shared state: the application and activity tracker, the main adapter of each
 * id, privacy, device data and the totals kept across sessions.
 */
internal object ServiceLocator : DebugUnit {

    override val logTag: String
        get() = "Service"

    /** Bit 2 is set once [initialize] has run. */
    @Volatile
    var initFlags = 0

    @Volatile
    var debugMode = false

    /** Test ads only: set from the builder's test ad mode or the "demo" id. */
    @Volatile
    var isTestMode = false

    @Volatile
    var frameworkId: String? = null

    /** The builder's mediation extras. */
    val extraSettings: MutableMap<String, String> = ConcurrentHashMap()

    val contextService = ContextServiceImpl()
    val screenAdRegistry = ScreenAdRegistry()
    val returnState = ReturnState()
    val consentInfo = ConsentInfo()
    val consentFlow = ConsentFlowService()
    val deviceTargeting = DeviceTargeting()
    val geoInfo = GeoInfo()
    val connectionInfo = ConnectionInfo()
    val impressionTracker = ImpressionTracker()

    @Volatile
    var tenjinService: TenjinService? = TenjinService()

    @Volatile
    var analyticsService: AnalyticsService? = null

    /** Formats prices and revenue for the log, e.g. 1.5 as "1.5" and 0.0015 as "0.0015". */
    val priceFormatter = DecimalFormat("0.0#####", DecimalFormatSymbols(Locale.US))

    /** Shown ads in all sessions. */
    @Volatile
    var impressionDepth = 0

    /** Revenue of all sessions in millionths of the currency unit (see AdImpression). */
    @Volatile
    var revenueTotal = 0L

    /** Time the app was installed, the start of the trial ad free interval. */
    @Volatile
    private var installTime = 0L

    /**
     * One adapter per id for the life of the process, guarded by its own lock.
     */
    private val adapters = HashMap<String, MainAdAdapter>()

    /** Load tasks held while the app is in the background; run again when it returns. */
    private val postponedRequests = ArrayList<Runnable>()

    val isAppPaused: Boolean
        get() = contextService.isAppPaused

    /**
     * Takes the application (and the activity, when [context] is one) and, the first time, reads
     * the state kept in the preferences.
     */
    fun initialize(context: Context) {
        contextService.setContext(context)
        // The context is taken on every call, so later calls still update the foreground activity;
        // the preferences are read only once.
        if ((initFlags and 2) == 2) return
        // Throws IllegalStateException when the context gave no application; the flag then stays
        // unset.
        val app = contextService.application
        try {
            // A read failure is logged, the in-memory values are kept, and initialization goes on.
            val prefs = getPreferences()
            impressionDepth = prefs.getInt("prefs_impression_depth", impressionDepth)
            revenueTotal = prefs.getLong("prefs_impression_revenue", revenueTotal)
            consentInfo.restore(prefs)
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Read CAS Prefs failed: $e")
        }
        // 0 means unknown, which turns off the trial interval in getStartupDelay.
        installTime = try {
            app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime
        } catch (e: Throwable) {
            0L
        }
        deviceTargeting.update(app)
        // Set last, so a call that threw earlier leaves it clear and a later call runs again.
        initFlags = initFlags or 2
        if (debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "$logTag: Initialized ${app.packageName}" + (frameworkId?.let { " with $it" } ?: "")
            )
        }
    }

    /**
     * The main adapter of [casId], created on first use. Null while the application is not known
     * and [context] cannot give it.
     */
    fun getOrCreateAdapter(context: Context?, casId: String): MainAdAdapter? {
        synchronized(adapters) {
            adapters[casId]?.let { return it }
            // The application is set only when missing; an existing one is never replaced from
            // here.
            if (contextService.applicationOrNull == null) {
                if (context == null) return null
                contextService.setContext(context)
            }
            return MainAdAdapter(casId).also { adapters[casId] = it }
        }
    }

    fun getProperty(key: String): String? = extraSettings[key]

    /**
     * Throws IllegalStateException before the application is known.
     */
    fun getPreferences(): SharedPreferences {
        return contextService.application
            .getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)
    }

    /** Milliseconds left of the trial ad free interval counted from the install. */
    fun getStartupDelay(): Int {
        val interval = CAS.settings.trialAdFreeInterval
        if (interval <= 0 || installTime <= 0L) return 0
        // For example, installed 10 s ago with a 60 s interval leaves 60000 - 10000 = 50000 ms.
        val left = installTime + interval * 1000L - System.currentTimeMillis()
        // Clamped, so a past interval gives 0 and a very long one still fits an Int.
        return left.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
    }

    fun isDebugLogEnabled(): Boolean = debugMode

    /** Nothing in this build forces the verbose logs on against the app's choice. */
    fun isDebugForced(): Boolean = false

    fun isRestartCheckEnabled(): Boolean = true

    /** Test bids may come without a price. */
    fun allowZeroPrice(): Boolean = isTestMode

    /**
     * While the app is in the background the [request] is kept and posted again when the app
     * returns; true when it was kept.
     */
    fun isRequestPostponed(request: Runnable): Boolean {
        if (!isAppPaused) return false
        synchronized(postponedRequests) {
            // The same request object is kept once and runs once on return.
            if (!postponedRequests.contains(request)) postponedRequests.add(request)
        }
        return true
    }

    fun resumePostponedRequests() {
        val requests = synchronized(postponedRequests) {
            // The list is copied and cleared under the lock and posted outside it, so a request
            // can postpone itself again without the lock held.
            ArrayList(postponedRequests).also { postponedRequests.clear() }
        }
        // Posted rather than run here, so the loads do not run inside the resume callback.
        for (request in requests) CASHandler.post(request)
    }
}
