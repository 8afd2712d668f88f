/*
 * Holds the global ad settings behind the AdsSettings interface: plain fields for intervals and
 * modes, clamping setters that log each change, and privacy getters and setters that store into
 * ServiceLocator.consentInfo and persist through ConsentInfo.putValue. The consent lookups read
 * shared preferences. They reuse the instance cached weakly in ConsentPrefs while it is still
 * reachable, and otherwise load the default preferences and cache them again. Remote settings from
 * the main adapter arrive through applyRemoteSettings and pass through the same setters as local
 * calls.
 */
package com.velvovik.internal.mediation

import android.preference.PreferenceManager
import com.velvovik.internal.consent.ConsentPrefs
import com.velvovik.internal.content.screen.ScreenAdBase
import com.velvovik.internal.services.ConsentInfo
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.DebugUnit
import com.cleversolutions.ads.AdsSettings
import java.lang.ref.WeakReference

internal class AdsSettingsImpl : AdsSettings, RemoteSettingsListener, DebugUnit {

    override val logTag: String
        get() = "AdsSettings"

    override var analyticsCollectionEnabled = false

    override var bannerRefreshInterval = 30
        set(value) {
            // Values below 5, negatives included, become 0; for example 3 is stored as 0, while 5
            // and 45 are kept as given.
            field = if (value < 5) 0 else value
            logInfo("Banner refresh interval = $field")
        }

    override var loadingMode: Int = 2
        set(value) {
            field = value
            // Only the log text treats 5 differently; any integer is stored as given.
            logInfo("Loading mode = " + if (value == 5) "Manual" else "Auto cache $value")
        }

    override var mutedAdSounds: Boolean = false
        set(value) {
            // Adapters are told only when the value really changes, so setting the same value
            // twice calls muteAllSounds at most once.
            if (field != value) {
                field = value
                AdapterRegistry.muteAllSounds(value)
                logInfo("Mute = $value")
            }
        }

    override var allowInterstitialAdsWhenVideoCostAreLower = true

    override fun getCcpaStatus(): Int {
        // A negative stored status is reported as 0, so callers only ever see 0 or higher.
        return ServiceLocator.consentInfo.ccpaStatus.coerceAtLeast(0)
    }

    override fun setCcpaStatus(status: Int) {
        logInfo(
            "CCPA User opt " + when (status) {
                1 -> "OUT sale"
                2 -> "IN sale"
                0 -> "undefined"
                else -> "$status (Invalid value ignored)"
            }
        )
        // Out-of-range values are only logged above, never stored or persisted, so the previous
        // status stays in place.
        if (status in 0..2) {
            ServiceLocator.consentInfo.ccpaStatus = status
            ConsentInfo.putValue("privacy_ccpa", status)
        }
    }

    override var debugMode: Boolean
        get() = ServiceLocator.debugMode
        set(value) {
            // A forced debug state overrides the caller: passing false still stores true while
            // isDebugForced() is true, yet the log line shows the requested value.
            ServiceLocator.debugMode = value || ServiceLocator.isDebugForced()
            logInfo("Debug Verbose logs = $value")
        }

    /**
     * Returns 0 when the application context is missing, when the stored string is absent or
     * shorter than 2 characters, or when it does not split into 2 or 3 fields. Returns 1 when the
     * provider ID's decimal text is in the second field's list, and 2 when the version rule below
     * matches.
     */
    override fun getAdditionalConsent(providerID: Int): Int {
        val app = ServiceLocator.contextService.applicationOrNull
        if (app == null) {
            ServiceLocator.consentFlow.logInfo(
                "Additional Consent Status called when Application context is not ready yet"
            )
            return 0
        }
        // The weak reference may have been cleared, in which case the default preferences are
        // loaded and cached again for the next lookup.
        var prefs = ConsentPrefs.preferencesRef?.get()
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(
                ServiceLocator.contextService.application.applicationContext
            )
            ConsentPrefs.preferencesRef = WeakReference(prefs)
        }
        val addtlConsent = prefs.getString("", null)
        if (addtlConsent.isNullOrEmpty() || addtlConsent.length < 2) {
            return 0
        }
        val split = addtlConsent.split(*charArrayOf())
        if (split.size != 2 && split.size != 3) {
            ServiceLocator.consentFlow.logInfo(
                "IABTCF_AddtlConsent contains not supported value: $addtlConsent"
            )
            return 0
        }
        val version = split[0]
        val consentedIdList = split[1].split(*charArrayOf())
        val providerString = providerID.toString()
        if (consentedIdList.contains(providerString)) return 1
        // Because && binds tighter than ||, this means either 2 fields with version "1", or 3
        // fields with version "2" whose third field's list holds the provider ID. So a two-field
        // version "1" string yields 2 for every provider not matched above.
        if (split.size == 2 && version == "1" || split.size == 3 && version == "2" &&
            split[2].startsWith("") && split[2].split(*charArrayOf()).contains(providerString)
        ) {
            return 2
        }
        return 0
    }

    override fun getVendorConsent(vendorID: Int): Int {
        val key = "IABTCF_VendorConsents"
        val app = ServiceLocator.contextService.applicationOrNull
        if (app == null) {
            ServiceLocator.consentFlow.logInfo(
                "Vendor Consent Status called when Application context is not ready yet"
            )
            return 0
        }
        var prefs = ConsentPrefs.preferencesRef?.get()
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(
                ServiceLocator.contextService.application.applicationContext
            )
            ConsentPrefs.preferencesRef = WeakReference(prefs)
        }
        val consentsString = prefs.getString(key, null)
        if (consentsString != null) {
            // vendorID is 1-based: vendor 3 reads index 2. The character '1' gives 1, and any
            // other character or any index outside the string, vendorID 0 included, gives 2.
            return if (consentsString.getOrNull(vendorID - 1) == '1') 1 else 2
        }
        // 0 is returned only when the key is absent from preferences.
        return 0
    }

    override fun getUserConsent(): Int {
        return ServiceLocator.consentInfo.userConsent.coerceAtLeast(0)
    }

    override fun setUserConsent(consent: Int) {
        logInfo(
            "GDPR User consent " + when (consent) {
                1 -> "accepted"
                2 -> "denied"
                0 -> "undefined"
                else -> "$consent (Invalid value ignored)"
            }
        )
        // Same rule as CCPA: invalid values are only logged, and valid ones are stored and
        // persisted under their own key.
        if (consent in 0..2) {
            ServiceLocator.consentInfo.userConsent = consent
            ConsentInfo.putValue("privacy_gdpr", consent)
        }
    }

    override fun getTaggedAudience(): Int {
        // Unlike the consent getters, the stored value is returned without clamping it to 0.
        return ServiceLocator.consentInfo.taggedAudience
    }

    override fun setTaggedAudience(audience: Int) {
        logInfo(
            "Tagged Audience = " + when (audience) {
                1 -> "Children"
                2 -> "NOT Children"
                0 -> "Undefined"
                else -> "$audience (Invalid value ignored)"
            }
        )
        if (audience in 0..2) {
            ServiceLocator.consentInfo.taggedAudience = audience
            ConsentInfo.putValue("privacy_coppa", audience)
        }
    }

    override var testDeviceIDs: Set<String> = HashSet()
        set(value) {
            // Flag 2 is set once initialization has run
            if ((ServiceLocator.initFlags and 2) == 2) {
                logError("Test device IDs cannot be applied after initialization!")
            } else {
                // Before initialization each assignment replaces the whole set; afterwards the
                // assignment is dropped and the old set stays.
                field = value
            }
        }

    override var interstitialInterval = 0
        set(value) {
            // Negatives clamp to 0, so -10 is stored as 0; trialAdFreeInterval below follows the
            // same rule.
            field = if (value < 0) 0 else value
            logInfo("Interstitial interval = $field")
        }

    override var trialAdFreeInterval: Int = 0
        set(value) {
            field = if (value < 0) 0 else value
            logInfo("Trial Ad Free interval = $field")
        }

    override fun restartInterstitialInterval() {
        logInfo("Restart Interstitial interval timer")
        // Restarts the interval by overwriting the shared start time held in
        // ScreenAdBase.intervalStartTime.
        ScreenAdBase.intervalStartTime.set(System.currentTimeMillis())
    }

    override fun applyRemoteSettings(adapter: MainAdAdapter) {
        val json = adapter.remoteData.json
        // -1 marks a missing key. Any value of 0 or more goes through the clamping setter, so
        // trialAdFreeSec 120 sets the interval to 120 and logs twice.
        val adFree = json.optInt("trialAdFreeSec", -1)
        if (adFree > -1) {
            trialAdFreeInterval = adFree
            logInfo("[Remote Settings] Trial Ad Free interval changed to $adFree sec")
        }
    }
}
