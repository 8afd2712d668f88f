package com.velvovik.internal.consent

import android.app.Activity
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

/**
 * A consent flow as the app configured it through its [ConsentFlow]: [start] runs it on the main
 * thread, and [onConsentCancelled] ends it with a status for the app's dismiss listener
 * (1 accepted, 2 declined, 3 already stored, 4 not required, 5 off for a children audience,
 * 10 failed, 12 cancelled).
 */
abstract class ConsentFlowBase {

    var dismissListener: ConsentFlow.OnDismissListener? = null

    /** Told the status after the app's listener: the main adapter whose build started the flow. */
    var completionListener: ConsentFlow.OnDismissListener? = null
    /**
     * Ignored by currentActivity once the activity is finishing.
     */
    var uiContext: Activity? = null
    var privacyPolicyUrl: String? = null
    var debugGeography = 0
    var forceTesting = false

    /**
     * Volatile so a change made on one thread is seen at once by readers on others.
     */
    @Volatile
    var isFlowStarted = false

    /** The geography is taken from [debugGeography] instead of the consent region. */
    val isGeoResolved: Boolean
        get() = debugGeography != 0

    fun start() {
        CASHandler.main { onFlowStart() }
    }

    abstract fun onFlowStart()

    abstract fun showConsentFlow()

    /** The app's own activity when it is still alive, otherwise the foreground activity. */
    fun currentActivity(): Activity? {
        val activity = uiContext
        if (activity != null && !activity.isFinishing) return activity
        return ServiceLocator.contextService.activityOrNull
    }

    /** The default preferences, where a consent platform stores the IABTCF values. */
    fun cachedPrefs(): SharedPreferences {
        var prefs = ConsentPrefs.preferencesRef?.get()
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(
                ServiceLocator.contextService.application.applicationContext
            )
            ConsentPrefs.preferencesRef = WeakReference(prefs)
        }
        return prefs
    }

    /** Ends the flow: a choice made in the dialog is kept as the user's consent. */
    open fun onConsentCancelled(result: Int) {
        // Cleared before the listeners run, so they already see the flow as ended.
        isFlowStarted = false
        // Only a choice made in the dialog is stored; statuses such as 3, 4, 10 or 12 leave the
        // stored consent and CCPA status unchanged.
        if (result == 1 || result == 2) {
            CAS.settings.setUserConsent(result)
            if (ServiceLocator.consentInfo.region == "ccpa") {
                // Accept opts in to sale (2), decline opts out (1).
                CAS.settings.setCcpaStatus(if (result == 1) 2 else 1)
            }
        }
        ServiceLocator.consentFlow.logInfo("Dismissed with status $result")
        // The app's listener is told first, then the completion listener, with the same status.
        dismissListener?.onConsentFlowDismissed(result)
        completionListener?.onConsentFlowDismissed(result)
    }
}
