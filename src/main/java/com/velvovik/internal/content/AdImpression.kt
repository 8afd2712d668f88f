/*
 * Tracks one displayed mediated ad. It captures the ad's unit, creative, source adapter and scaled
 * CPM, and exposes them through the public content-info interfaces. Show, impression and click
 * callbacks each pass through a bit flag, so each one is acted on once per instance; show and
 * impression also refresh the captured fields from the ad they receive. trackImpression adds to
 * the process-wide depth and revenue counters in ServiceLocator and then defers processImpression.
 * processImpression saves those counters, forwards revenue to analytics or a reflected SDK
 * depending on remote setting bits, posts the impression event and logs a summary.
 */
package com.velvovik.internal.content

import android.content.Context
import android.os.Build
import android.util.Log
import com.velvovik.internal.Logger
import com.velvovik.internal.ReflectionUtils
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationRequestHelper
import com.velvovik.internal.services.AdEventReport
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import java.util.Locale
import kotlin.math.roundToLong
import org.json.JSONObject

/**
 * Each construction records tracker event 2 and registers the ad with the impression tracker, so
 * creating an instance has side effects beyond holding data.
 */
internal class AdImpression(
    ad: MediationAd,
    override val format: AdFormat,
    val casId: String
) : AdStatusHandler, AdContentInfo, DebugUnit {

    /**
     * Resolved once per instance for casId; the !! makes construction throw NullPointerException
     * when ServiceLocator returns null. Its remoteData supplies the flags and cpmScale used by
     * every revenue calculation here.
     */
    val mainAdapter = ServiceLocator.getOrCreateAdapter(null, casId)!!

    /**
     * Bit set of the STATUS_TRACK_* values already handled; only checkAndSetFlag sets bits, and
     * nothing here clears them.
     */
    var flags = 0
    var sourceInfo: AdapterInfo = AdapterRegistry.getDefaultInfo()
    /**
     * Precision code from the ad: 0 forces cpm to 0.0 in updateCpm and skips revenue forwarding in
     * processImpression. markShown and trackImpression may overwrite it with a later ad's value.
     */
    private var revenuePrecision = ad.revenuePrecision
    private var unitId = ad.unitId
    private var creativeId = ad.creativeId
    /**
     * Computed once at construction and appended to the source name by getNetworkName; it is not
     * recomputed when sourceInfo changes.
     */
    private val networkSuffix = with(MediationRequestHelper) { ad.getLabelPrefix() }
    /**
     * Scaled cost per thousand impressions, rounded to three decimals; getRevenue divides it by
     * 1000 to get the value of a single impression.
     */
    override var cpm = 0.0
        private set

    /**
     * Runs after the property initializers above, so revenuePrecision and mainAdapter are already
     * set when updateCpm reads them.
     */
    init {
        updateCpm(ad)
        loadSourceInfo(ad)
        mainAdapter.eventTracker.trackEvent(2, format, ad)
        ServiceLocator.impressionTracker.register(ad)
    }

    override fun getAdType(): AdType {
        return when (format.value) {
            0,
            5,
            6 -> AdType.Banner
            1 -> AdType.Interstitial
            2 -> AdType.Rewarded
            3 -> AdType.AppOpen
            4 -> AdType.Native
            else -> AdType.None
        }
    }

    override fun getCreativeId(): String? = creativeId

    override fun getCreativeIdentifier(): String? = creativeId

    override fun getIdentifier(): String = unitId

    override fun getImpressionDepth(): Int = ServiceLocator.impressionDepth

    override fun getLifetimeRevenue(): Double = getRevenueTotal()

    override val logTag get() = format.label

    override fun getNetwork(): String = sourceInfo.name

    /**
     * Inverts the precision code: 0 gives 2, 1 gives 1, and any other code gives 0.
     */
    override fun getPriceAccuracy(): Int {
        return when (revenuePrecision) {
            0 -> 2
            1 -> 1
            else -> 0
        }
    }

    /**
     * Per-impression value: a cpm of 2.5 yields 0.0025.
     */
    override fun getRevenue(): Double {
        return cpm / 1000.0
    }

    override fun getRevenuePrecision(): Int {
        return revenuePrecision
    }

    /**
     * ServiceLocator.revenueTotal is kept in millionths, because trackImpression adds cpm*1000 per
     * impression. One impression at cpm 1.5 adds 1500, which reads back here as 0.0015.
     */
    override fun getRevenueTotal(): Double {
        return ServiceLocator.revenueTotal / 1e6
    }

    override fun getSourceId(): Int {
        return sourceInfo.id
    }

    override fun getSourceName(): String {
        return sourceInfo.name
    }

    override fun getSourceUnitId(): String {
        return unitId
    }

    /**
     * Builds an adapter from sourceInfo to read its SDK version; any Throwable thrown during
     * creation or the call yields an empty string.
     */
    override fun getVersionInfo(): String {
        return try {
            sourceInfo.createAdapter(true).getSDKVersion()
        } catch (ignored: Throwable) {
            ""
        }
    }

    /**
     * Prefers the AdapterInfo carried by a UnitLabelData in the ad's extras, but only when its id
     * equals ad.sourceId. Otherwise it looks the id up in AdapterRegistry, so a stored source with
     * another id is not used.
     */
    fun loadSourceInfo(ad: MediationAd) {
        val storedInfo = (ad.extras as? UnitLabelData)?.source
        sourceInfo = if (storedInfo != null && ad.sourceId == storedInfo.id) {
            storedInfo
        } else AdapterRegistry.findById(ad.sourceId)
    }

    /**
     * Returns true when every bit of flag was already set; otherwise it sets them and returns
     * false. With flags 0 and flag 2, the first call sets flags to 2 and returns false, and every
     * later call returns true, which lets callers act only on the first occurrence.
     */
    fun checkAndSetFlag(flag: Int): Boolean {
        if ((flags and flag) == flag) return true
        flags = flags or flag
        return false
    }

    /**
     * The remote cpmScale applies only when bit 0x200 of the remote flags is set, and precision 0
     * forces a zero CPM. Example: costPerMille 1.23456 with scale 0.8 gives 0.987648,
     * rint(987.648) is 988, so cpm becomes 0.988.
     */
    fun updateCpm(ad: MediationAd) {
        val settings = mainAdapter.remoteData
        val scaleCPM = if (revenuePrecision == 0) 0.0
        else ad.costPerMille * (if ((settings.flags and 0x200) == 0x200) settings.cpmScale else 1f)
        cpm = Math.rint(scaleCPM * 1000.0) / 1000.0
    }

    /**
     * Returns true only on the first call per instance; later calls return false without logging
     * or refreshing anything.
     */
    fun markShown(ad: MediationAd): Boolean {
        if (checkAndSetFlag(STATUS_TRACK_SHOW)) return false

        // Auto update revenue if missed impression flag
        if ((flags and STATUS_TRACK_IMPRESSION) != STATUS_TRACK_IMPRESSION) {
            // Once trackImpression has run, its captured values take priority and are not replaced
            // by the shown ad.
            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateCpm(ad)
            loadSourceInfo(ad)
        }

        if (CAS.settings.debugMode) Log.println(
            Log.DEBUG,
            "CAS.AI",
            "$logTag > ${getNetworkNativeName(ad)}: Shown creative ${ad.creativeId} "
        )
        return true
    }

    /**
     * For source id 32 the ad's own sourceName is shown; every other id uses the AdNetwork display
     * name.
     */
    private fun getNetworkNativeName(ad: MediationAd): String? {
        return if (ad.sourceId == 32) ad.sourceName
        else AdNetwork.getDisplayName(ad.sourceId)
    }

    /**
     * The debug line is logged on every click, but tracker event 4 is sent only for the first
     * click per instance.
     */
    fun onClick(ad: MediationAd) {
        if (CAS.settings.debugMode) Log.println(
            Log.DEBUG,
            "CAS.AI",
            "$logTag > ${getNetworkNativeName(ad)}: Click"
        )
        if (checkAndSetFlag(STATUS_TRACK_CLICK)) return
        mainAdapter.eventTracker.trackEvent(4, format, ad)
    }

    /**
     * Combines the current sourceInfo name with the suffix fixed at construction.
     */
    fun getNetworkName(): String {
        return if (networkSuffix != null) "${sourceInfo.name}$networkSuffix"
        else sourceInfo.name
    }

    /**
     * Does nothing and returns false for any call after the first. Order matters below: the
     * revenue-drop check compares against the cpm captured earlier, so it must run before
     * updateCpm replaces cpm with this ad's value.
     */
    fun trackImpression(ad: MediationAd): Boolean {
        if (checkAndSetFlag(STATUS_TRACK_IMPRESSION)) return false

        var errorReportType = 0

        val extras = ad.extras
        if (extras != null) {
            // A stored billing notice is posted as a Runnable through CASHandler.postIO; the
            // parameter is set to null first, so this extras object no longer holds it.
            val notice = extras.getParameter("cas_bid_bill")
            if (notice != null) {
                extras.setParameter("cas_bid_bill", null)
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.VERBOSE,
                        "CAS.AI",
                        "${format.label} > ${getNetworkNativeName(ad)}: Post billing notice"
                    )
                }
                CASHandler.postIO(notice as Runnable)
            }
        }

        val newValue = ad.costPerMille
        if (newValue > 0.0) {
            val settings = mainAdapter.remoteData
            val scale = if ((settings.flags and 0x200) == 0x200) settings.cpmScale else 1f
            // newValue is the raw costPerMille while cpm is already scaled, so the allowed drop
            // widens by (1 - scale). Example: cpm 2.0, scale 1.0 and newValue 1.5 give a drop of
            // 0.5, which exceeds 0.2*2.0 = 0.4, so report type 32 is chosen. With no positive
            // value and precision 0, type 64 is chosen instead.
            if (cpm - newValue > (1.0 - scale + 0.2) * cpm) {
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.DEBUG,
                        "CAS.AI",
                        "${format.label} > ${getNetworkNativeName(ad)}: Revenue fell more than 20%"
                    )
                }
                errorReportType = 32
            }
        } else if (ad.revenuePrecision == 0) {
            errorReportType = 64
        }

        // Refreshes every captured field from the impression ad, replacing what construction or
        // markShown stored.
        unitId = ad.unitId
        creativeId = ad.creativeId
        revenuePrecision = ad.revenuePrecision
        updateCpm(ad)
        loadSourceInfo(ad)

        // Process-wide counters shared by all impressions; the revenue is added in millionths, so
        // cpm 0.988 adds 988.
        ServiceLocator.impressionDepth++
        if (cpm > 0) {
            ServiceLocator.revenueTotal = (cpm * 1000).roundToLong() + ServiceLocator.revenueTotal
        }

        // Reporting, persistence and logging are deferred through CASHandler.post. The lambda
        // holds this instance and reads its fields when it runs, not when it is posted.
        CASHandler.post {
            processImpression(errorReportType, this, ad)
        }
        return true
    }

    companion object {

        /**
         * Distinct bits for checkAndSetFlag: show is 1, impression is 2 and click is 8.
         */
        const val STATUS_TRACK_SHOW = 1
        const val STATUS_TRACK_IMPRESSION = 1 shl 1
        const val STATUS_TRACK_CLICK = 1 shl 3

        /**
         * An errorReportType of 0 means no report; any other value is sent as an AdEventReport
         * with the impression's casId, source id and format.
         */
        fun processImpression(
            errorReportType: Int,
            impression: AdImpression,
            ad: MediationAd
        ) {
            if (errorReportType != 0) {
                AdEventReport(
                    errorReportType,
                    impression.casId,
                    null,
                    impression.sourceInfo.id,
                    impression.format,
                    null
                ).run()
            }

            // Saves the shared depth and revenue counters after each impression. Without an
            // application context the write is skipped, and any failure is logged instead of
            // thrown.
            val context = ServiceLocator.contextService.applicationOrNull
            if (context != null) {
                try {
                    val editor = context.getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE).edit()
                    editor.putInt("prefs_impression_depth", ServiceLocator.impressionDepth)
                    editor.putLong("prefs_impression_revenue", ServiceLocator.revenueTotal)
                    editor.apply()
                } catch (e: Throwable) {
                    Logger.log(
                        "Service: Edit CAS Prefs failed",
                        ThrowableFormatter.format(e, StringBuilder(": ")),
                        Log.ERROR,
                        "CAS.AI"
                    )
                }
            }

            val settings = impression.mainAdapter.remoteData
            // Revenue forwarding is skipped entirely for precision 0 and for source id 31; the
            // event post and log line below still run.
            if (impression.revenuePrecision != 0 && impression.sourceInfo.id != 31) {
                // Report impression to Tenjin SDK through reflection
                if ((settings.flags and 0x1000) == 0x1000) {
                    val tenjin = ServiceLocator.tenjinService
                    // The labelled run lets return@tenjin leave only this block when no instance
                    // can be created, so the analytics step below still runs.
                    if (tenjin != null) run tenjin@{
                        var instance = tenjin.instance
                        if (instance == null) {
                            val sdkClass = ReflectionUtils.findClass("com.tenjin.android.TenjinSDK")
                            if (sdkClass == null) {
                                if (CAS.settings.debugMode) {
                                    Log.println(Log.DEBUG, "CAS.AI", "Tenjin Service: SDK Not included")
                                }
                                ServiceLocator.tenjinService = null
                            }
                            instance = tenjin.createInstance(sdkClass) ?: return@tenjin
                        }
                        val eventMethod = tenjin.eventMethod
                        if (eventMethod != null) {
                            val precision = when (impression.revenuePrecision) {
                                0 -> "undisclosed"
                                1 -> "bid"
                                else -> "floor"
                            }
                            try {
                                // Revenue is sent as the cpm value, the currency is fixed to USD,
                                // and the format label is lowercased with Locale.ROOT so the text
                                // does not depend on the device locale.
                                val event = JSONObject()
                                    .put("ad_unit_id", impression.unitId)
                                    .put("creative_id", impression.creativeId ?: JSONObject.NULL)
                                    .put("network_name", impression.getNetworkName())
                                    .put("revenue", impression.cpm)
                                    .put("revenue_precision", precision)
                                    .put("format", impression.format.label.lowercase(Locale.ROOT))
                                    .put("ad_revenue_currency", "USD")
                                eventMethod.invoke(instance, event)
                                if (CAS.settings.debugMode) {
                                    Log.println(Log.VERBOSE, "CAS.AI", "Tenjin Service: Impression event")
                                }
                            } catch (e: Throwable) {
                                Logger.log(
                                    "Tenjin Service: Impression event failed",
                                    ThrowableFormatter.format(e, StringBuilder(": ")),
                                    Log.ERROR,
                                    "CAS.AI"
                                )
                            }
                        }
                    }
                }

                val settingsFlags = settings.flags
                val withRevenue = (settingsFlags and 0x80) == 0x80
                val withImpression = (settingsFlags and 0x100) == 0x100
                // With neither bit 0x80 nor 0x100 set there is no analytics work. Inside, && binds
                // tighter than ||, so the bundle path is taken when bit 0x400 is set, or when bit
                // 0x800 is set and the format is an ad view; otherwise each impression goes
                // straight to analyticsService.
                if (withRevenue || withImpression) {
                    // Save impression revenue to bundle
                    if ((settingsFlags and 0x400) == 0x400 ||
                        (settingsFlags and 0x800) == 0x800 &&
                        impression.format.isAdView) {
                        // Zero-revenue impressions are not added. The bundle accumulates in
                        // millionths like revenueTotal: cpm 0.5 adds 500, and the running total is
                        // saved to preferences after each addition.
                        if (impression.getRevenue() > 0.0) {
                            settings.impressionRevenueBundle =
                                (impression.cpm * 1000.0).roundToLong() + settings.impressionRevenueBundle
                            val bundleContext = ServiceLocator.contextService.applicationOrNull
                            if (bundleContext != null) {
                                try {
                                    val editor = bundleContext
                                        .getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE).edit()
                                    editor.putLong("impression_revenue_bundle", settings.impressionRevenueBundle)
                                    editor.apply()
                                } catch (e: Throwable) {
                                    Logger.log(
                                        "Service: Edit CAS Prefs failed",
                                        ThrowableFormatter.format(e, StringBuilder(": ")),
                                        Log.ERROR,
                                        "CAS.AI"
                                    )
                                }
                            }
                            if (CAS.settings.debugMode) Log.println(
                                Log.DEBUG,
                                "CAS.AI",
                                "Analytics service: Impression added to bundle"
                            )
                        }
                    } else {
                        // Sent once per impression, with revenue from getRevenue (cpm/1000), the
                        // remote sourceTag, and both flag bits passed as arguments.
                        ServiceLocator.analyticsService?.trackImpression(
                            impression.getNetworkName(),
                            impression.format.label,
                            impression.unitId,
                            impression.getRevenue(),
                            settings.sourceTag,
                            withImpression,
                            withRevenue
                        )
                    }
                }
            }

            // Event 3 is posted for every processed impression, whether or not revenue forwarding
            // ran.
            impression.mainAdapter.eventTracker.postEvent(
                3,
                impression.format,
                ad
            )
            // Builds one INFO log line that is printed regardless of debug mode. The value prefix
            // marks precision: = for 1, > for 2, ~ for 3 and ? otherwise, and the price goes
            // through ServiceLocator.priceFormatter.
            val message = StringBuilder(impression.format.label)
                .append(" Ad Impression ").append(impression.getNetworkName())
            if (impression.getRevenue() > 0.0) {
                message.append(" | Value ")
                message.append(
                    when (impression.revenuePrecision) {
                        1 -> "="
                        2 -> ">"
                        3 -> "~"
                        else -> "?"
                    }
                ).append(" ")
                    .append("$").append(ServiceLocator.priceFormatter.format(impression.getRevenue()))
            }
            val creativeId = impression.creativeId
            // Null and empty creative ids are both left out.
            if (creativeId?.isNotEmpty() == true) {
                message.append(" | CreativeId: ").append(creativeId)
            }

            message.append(" | UnitId: ").append(impression.unitId)

            val country = ServiceLocator.geoInfo.countryCode
            if (country != null) {
                message.append(" | Country: ").append(country)
            }

            message.append(" | CAS: 4.0.2")
                .append(" | API: ").append(Build.VERSION.SDK_INT)
                .append(" | Device: ").append(Build.MANUFACTURER).append(" ")
                .append(Build.MODEL)

            Log.println(Log.INFO, "CAS.AI", message.toString())

            // Reported to impressionTracker last, after the ad was registered with it during
            // construction.
            ServiceLocator.impressionTracker.track(ad)
        }
    }
}
