/*
 * Base for ad load jobs. It answers mediation request queries from ServiceLocator state and the
 * optional unitConfig, and serves as its own timeout Runnable. The job counts as active while
 * jobHandler is non-null. run() clears the handler and fails with AdError.TIMEOUT, while onFailure
 * logs and then cancels, so either path leaves the job inactive.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.util.Log
import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationTargeting
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.sdk.base.CASJob
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.util.HashSet

internal abstract class AdRequestJob(id: String) : AdConfig(null), CASJob, MediationAdRequest {

    private var casIdValue = id
    final override fun getCasId(): String = casIdValue
    fun setCasId(value: String) {
        casIdValue = value
    }
    final override var jobHandler: Handler? = null
    var startTime = 0L
    var unitConfig: MediationInfoImpl? = null

    /**
     * Removes this job's pending callback from the handler and drops the handler, so a queued
     * timeout cannot fire later; with no handler, it changes nothing.
     */
    final override fun cancelJob() {
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }

    final override fun getContext(): Application {
        return ServiceLocator.contextService.application
    }

    final override fun getContextService() = ServiceLocator.contextService

    /**
     * Returns the union of the base keys and the unit config's keys in a new set. When there is no
     * config, or it has no keys, the base keys are returned as they are.
     */
    final override fun getParameterKeys(): Set<String?>? {
        val baseKeys = super.getParameterKeys()
        val config = unitConfig
        if (config != null) {
            val configKeys = config.getParameterKeys()
            if (configKeys != null) {
                val set = HashSet(baseKeys)
                set.addAll(configKeys)
                return set
            }
        }
        return baseKeys
    }

    final override fun getPrivacy() = ServiceLocator.consentInfo

    override fun getTargeting(): MediationTargeting = ServiceLocator.deviceTargeting

    final override fun getUiContext(): Activity? = ServiceLocator.contextService.activityOrNull

    final override fun getUnitLabel(): String {
        return unitConfig?.label ?: ""
    }

    final override fun isJobActive() = jobHandler != null

    final override fun isTestRequest(): Boolean = ServiceLocator.isTestMode

    /**
     * With no current activity, it fails the job with AdError(13) and returns null, so callers
     * stop on null.
     */
    final override fun requireUIContext(): Activity? {
        val ui = uiContext
        if (ui != null) return ui
        onFailure(AdError(13))
        return null
    }

    /**
     * Zero until startTime is set; after that, wall-clock milliseconds since startTime.
     */
    fun elapsedMillis(): Long {
        return if (startTime > 0L) System.currentTimeMillis() - startTime else 0L
    }

    override fun onFailure(error: AdError) {
        // Codes 10, 8 and 2, and any AdLoadException, log at WARN, which is always printed;
        // everything else logs at VERBOSE and only in debug mode.
        val logLevel = when (error.code) {
            10, 8, 2 -> Log.WARN
            else -> {
                if (error is AdLoadException) Log.WARN
                else Log.VERBOSE
            }
        }
        if (logLevel > Log.DEBUG || CAS.settings.debugMode) {
            Log.println(logLevel, "CAS.AI", "$logTag: Failed: $error [${elapsedMillis()} ms]")
        }
        cancelJob()
    }

    /**
     * Timeout path: the handler is cleared first, so isJobActive is already false while onFailure
     * runs.
     */
    final override fun run() {
        jobHandler = null
        onFailure(AdError.TIMEOUT)
    }

    companion object {
        fun adapterIntegrationMessage(info: AdapterInfo): String {
            return "Ads configuration requires integration of ${info.name} adapter version ${info.version}. Please contact your account manager for support."
        }
    }
}
