package com.velvovik.internal.services

import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.velvovik.internal.consent.ConsentPrefs
import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.sdk.base.CASHandler
import java.lang.ref.WeakReference

/**
 * The user's privacy: the values the app sets (user consent, CCPA status, tagged audience, each
 * 1 or 2 when known) and the values a consent platform stores in the default preferences under
 * the IAB keys.
 */
internal class ConsentInfo : MediationUserPrivacy {

    /** GDPR consent: 1 accepted, 2 denied, 0 undefined, -1 never set. */
    @Volatile
    var userConsent = -1

    /** CCPA: 1 opted out of sale, 2 opted in, 0 undefined, -1 never set. */
    @Volatile
    var ccpaStatus = -1

    /** 1 children, 2 not children, 0 undefined. */
    @Volatile
    var taggedAudience = 0

    /** 1 when tracking is off because the audience is children, else 0. */
    val consentStatus: Int
        get() = if (taggedAudience == 1) 1 else 0

    /** The consent the app already gave, used when the dialog is not shown: 1, 2, else 0. */
    val fallbackStatus: Int
        get() = if (userConsent == 1 || userConsent == 2) userConsent else 0

    /** "gdpr" or "ccpa" as a consent platform stored it; null when none did. */
    val region: String?
        get() {
            val prefs = iabPrefs() ?: return null
            // Read through all, because a consent platform may store this as an int or as a
            // string; getInt would throw on a string.
            val gdprApplies = prefs.all["IABTCF_gdprApplies"]
            // GDPR is checked first, so when both values are stored the region is "gdpr".
            if (gdprApplies == 1 || gdprApplies == "1") return "gdpr"
            if (!prefs.getStringOrNull("IABUSPrivacy_String").isNullOrEmpty()) return "ccpa"
            return null
        }

    val isAppliesGDPR: Boolean
        get() = region == "gdpr"

    val isAppliesCCPA: Boolean
        get() = region == "ccpa"

    override val isAppliesCOPPA: Boolean?
        get() = when (taggedAudience) {
            1 -> true
            2 -> false
            else -> null
        }

    override val isOptOutSaleUS: Boolean?
        get() = when (ccpaStatus) {
            1 -> true
            2 -> false
            else -> null
        }

    /**
     * networkId is not used; every network gets the same answer.
     */
    override fun hasConsent(networkId: Int): Boolean? {
        return when (userConsent) {
            1 -> true
            2 -> false
            else -> null
        }
    }

    /** The TCF string a consent platform stored, or null. */
    fun getConsentString(network: String): String? {
        // The network argument is not used; every network gets the same string.
        return iabPrefs()?.getStringOrNull("IABTCF_TCString")?.takeIf { it.isNotEmpty() }
    }

    /** The stored US privacy string, else one made from [ccpaStatus]; null when unknown. */
    fun getUSPrivacyString(): String? {
        iabPrefs()?.getStringOrNull("IABUSPrivacy_String")?.let {
            if (it.isNotEmpty()) return it
        }
        // Built only when no string is stored: "1YYN" for opted out of sale, "1YNN" for opted in.
        return when (ccpaStatus) {
            1 -> "1YYN"
            2 -> "1YNN"
            else -> null
        }
    }

    /** Takes the values kept by [putValue] in an earlier session, unless set already. */
    fun restore(prefs: SharedPreferences) {
        // Only unset values are restored (below 0 here, 0 for the audience), so a value the app
        // set this session wins over the stored one.
        if (userConsent < 0) userConsent = prefs.getInt("privacy_gdpr", -1)
        if (ccpaStatus < 0) ccpaStatus = prefs.getInt("privacy_ccpa", -1)
        if (taggedAudience == 0) taggedAudience = prefs.getInt("privacy_coppa", 0)
    }

    private fun iabPrefs(): SharedPreferences? {
        // The cached weak reference is reused while it holds; once it is cleared, the default
        // preferences are looked up again and cached.
        ConsentPrefs.preferencesRef?.get()?.let { return it }
        val app = ServiceLocator.contextService.applicationOrNull ?: return null
        return PreferenceManager.getDefaultSharedPreferences(app.applicationContext)
            .also { ConsentPrefs.preferencesRef = WeakReference(it) }
    }

    private fun SharedPreferences.getStringOrNull(key: String): String? {
        // as? gives null for a value of another type instead of throwing.
        return all[key] as? String
    }

    companion object {

        /**
         * Keeps a value the app set for the next sessions and passes the changed privacy to the
         * initialized adapters.
         */
        fun putValue(key: String, value: Int) {
            // The value is saved only when the application is known, but the adapters are notified
            // either way.
            if (ServiceLocator.contextService.applicationOrNull != null) {
                try {
                    ServiceLocator.getPreferences().edit().putInt(key, value).apply()
                } catch (e: Throwable) {
                    Log.println(Log.ERROR, "CAS.AI", "Service: Edit CAS Prefs failed: $e")
                }
            }
            // The privacy is read when the posted task runs, so it carries the latest values.
            CASHandler.post {
                val privacy = ServiceLocator.consentInfo
                for (unit in AdapterInfo.adapters) {
                    val adapter = unit?.adapter ?: continue
                    try {
                        // Adapters that are not initialized are skipped, and an adapter that
                        // throws does not stop the rest.
                        if (adapter.isInitialized()) adapter.onUserPrivacyChanged(privacy)
                    } catch (e: Throwable) {
                        Log.println(Log.WARN, "CAS.AI", "${adapter.logTag}: Update privacy: $e")
                    }
                }
            }
        }
    }
}
