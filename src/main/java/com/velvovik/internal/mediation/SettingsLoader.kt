/*
 * Builds RemoteData settings from three places: a built-in default, a raw JSON resource bundled
 * with the app, and a cached settings file. The raw and cache loaders log any failure and return
 * null, so callers can fall back to another source. getRawResourceId resolves a raw resource first
 * through the generated R.raw class by reflection and then through Resources.getIdentifier.
 * prefSuffix picks the resource and cache names used.
 */
package com.velvovik.internal.mediation

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.Log
import com.velvovik.internal.CacheFiles
import com.velvovik.internal.Logger
import com.velvovik.internal.toSingleLineString
import com.velvovik.internal.services.PrefsUtils
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.R
import org.json.JSONArray
import org.json.JSONObject

internal object SettingsLoader {

    /**
     * Parses the testMediationData property when it is non-empty, letting its parse errors reach
     * the caller. Otherwise it builds one Direct provider with a fixed app open unit id and an
     * oEcpm list of 1.0.
     */
    @JvmStatic
    fun loadDefaultSettings(): RemoteData {
        // Try to load Test Demo Settings
        val settings = RemoteData(
            ServiceLocator.getProperty("testMediationData")
                ?.takeIf { !it.isNullOrEmpty() }
                ?.let { JSONObject(it) }
                ?: JSONObject()
                    .put("oEcpm", JSONArray().put(1.0))
                    .put(
                        "providers", JSONArray().put(
                            JSONObject()
                                .put("id", AdapterInfo.getDirectInfo().providerId)
                                .put("label", "Direct")
                                .put(
                                    "settings",
                                    "{\"${AdFormat.APP_OPEN.field}_id\":\"ca-app-pub-3940256099942544/9257395921\"}"
                                )
                        )
                    )
        )
        // A fixed app id is filled in only when the parsed settings carry none.
        if (settings.appId == null) {
            settings.appId = "ca-app-pub-3940256099942544~3347511713"
        }
        return settings
    }

    @JvmStatic
    fun loadRawSettings(context: Context, prefSuffix: String): RemoteData? {
        var data: String
        try {
            val resName = "cas_settings$prefSuffix"
            // Looks in the app's package first, then in the package that holds this library's
            // cas_keep raw resource.
            var id = getRawResourceId(context, resName, context.packageName)

            if (id == 0) {
                id = getRawResourceId(context, resName,
                    context.resources.getResourcePackageName(R.raw.cas_keep)
                )

                if (id == 0) {
                    // Throwing here routes the call to the not-found warning instead of the
                    // generic read failure.
                    throw Resources.NotFoundException()
                }
            }

            data = context.resources.openRawResource(id)
                .bufferedReader()
                .use { it.readText() }

            // Bundled settings keep only their base data. Named waterfalls, per-format settings
            // and the waterfallName extra are removed, and the version is set to 0.
            return RemoteData(data).apply {
                namedWaterfalls = null
                bannerSettings = null
                interstitialSettings = null
                appOpenSettings = null
                version = 0
                extras?.remove("waterfallName")
            }
        } catch (e: Resources.NotFoundException) {
            // data is reused for the warning text, and the method then returns null.
            data = "Settings res/raw/cas_settings$prefSuffix.json not found! In package ${context.packageName}"
            Log.println(Log.WARN, "CAS.AI", "Service: $data")
        } catch (e: Throwable) {
            data = "Failed to read res/raw/cas_settings$prefSuffix.json" + e.toSingleLineString(StringBuilder(": "))
            Log.println(Log.WARN, "CAS.AI", "Service: $data")
        }
        return null
    }

    @JvmStatic
    fun loadCachedSettings(context: Context, prefSuffix: String): RemoteData? {
        try {
            val file = CacheFiles.getSettingsFile(context, prefSuffix)
            if (file.exists()) {
                val data = RemoteData(file.readText())

                val local = context.getSharedPreferences("com.cleversolutions.ads.file", Context.MODE_PRIVATE)
                // Cached data is returned even when stale; only the isExpired flag tells the
                // caller, based on the time under the suffixed key and the value 10.
                data.isExpired = !PrefsUtils.isFresh(local, "adsremotelasttime$prefSuffix", 10L)
                return data
            }
        } catch (e: Throwable) {
            Logger.log(
                "Service: Read data from cache",
                e.toSingleLineString(StringBuilder(": ")),
                Log.ERROR,
                "CAS.AI"
            )
        }
        // Null when no cache file exists or reading or parsing it failed.
        return null
    }

    @SuppressLint("DiscouragedApi")
    @JvmStatic
    fun getRawResourceId(
        context: Context,
        resName: String,
        packageName: String
    ): Int {
        // Reads the static field of the package's R$raw class. On any failure it falls back to
        // getIdentifier, which gives 0 for an unknown name. A throwing fallback also yields 0.
        return try {
            Class.forName("$packageName.R\$raw")
                .getField(resName)
                .getInt(null)
        } catch (e: Throwable) {
            try {
                context.resources.getIdentifier(resName, "raw", packageName)
            } catch (e: Throwable) {
                Logger.log(
                    "Service: Get raw resources",
                    e.toSingleLineString(StringBuilder(": ")),
                    Log.ERROR,
                    "CAS.AI"
                )
                0
            }
        }
    }
}
