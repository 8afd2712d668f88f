package com.velvovik.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

/**
 * Ad of the older agent API for one network unit [id]. A subclass starts the network load in
 * [requestAd] and reports back through the onAd... calls, which this class passes on to the
 * request (load results) and to the listener (show events).
 */
abstract class MediationAgent(id: String) : MediationAdBase(33, id), MediationAdLoaderWork,
    MediationScreenAd {

    /** The request this agent loads for; set on load, cleared on dispose. */
    internal var request: MediationAdUnitRequest? = null

    /**
     * Cleared at each load start and on a load failure, a close, a failed show or a dispose.
     */
    private var loaded = false

    /**
     * When set, the impression is reported on the revenue paid event ([onAdRevenuePaid]) instead
     * of when the ad is shown.
     */
    var isWaitForPayments = false

    var creativeIdentifier: String?
        get() = creativeId
        set(value) {
            creativeId = value
        }

    /** True from a successful load until the ad fails, is shown out or is disposed. */
    open val isAdCached: Boolean
        get() = loaded

    /** The context of the current request. */
    val context: Context
        get() = requireRequest().contextService.context

    /** Privacy flags of the current request. */
    val privacySettings: MediationPrivacy
        get() {
            // The network argument is ignored, so every network gets the request's COPPA flag.
            val privacy = requireRequest().privacy
            return object : MediationPrivacy {
                override fun isAppliesCOPPA(network: String): Boolean? = privacy.isAppliesCOPPA
            }
        }

    /** Starts the network load. */
    abstract fun requestAd()

    /** The main thread part of a load that [requestMainThread] posts. */
    open fun onRequestMainThread() {
    }

    /** Shows the loaded ad in [activity]. */
    open fun showAd(activity: Activity) {
        // Subclasses override this; the default only reports that nothing is ready.
        onAdNotReadyToShow()
    }

    /** Releases the network ad; the agent is then no longer cached. */
    open fun disposeAd() {
        // With the request cleared, isExpired is true, and context, privacySettings and
        // findActivity throw.
        loaded = false
        request = null
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // The request is set before requestAd, so the subclass can read context and privacy. A
        // reused agent is not cached until its new load succeeds.
        this.request = request
        loaded = false
        requestAd()
    }

    override fun showScreen(listener: MediationAdListener) {
        // Nothing is shown when no activity is returned.
        val activity = listener.requireUIContext(this) ?: return
        showAd(activity)
    }

    /**
     * An ad that is not cached counts as expired even within its base lifetime.
     */
    override fun isExpired(): Boolean = super.isExpired() || !isAdCached

    override fun destroy() {
        disposeAd()
        super.destroy()
    }

    /** Runs [onRequestMainThread] on the main thread; an exception fails the load. */
    fun requestMainThread() {
        CASHandler.main {
            try {
                onRequestMainThread()
            } catch (e: Throwable) {
                // The load fails with code 0 and the exception's text.
                onAdFailedToLoad(e.toString(), 0)
            }
        }
    }

    /**
     * The foreground activity.
     *
     * @throws android.content.ActivityNotFoundException when there is none.
     */
    fun findActivity(): Activity = requireRequest().contextService.activity

    fun onAdLoaded() {
        loaded = true
        val request = request ?: return
        // Banner agents report through the banner request, all others through the screen request.
        if (this is MediationBannerAd) {
            request.forBannerAd().onSuccess(this)
        } else {
            request.forScreenAd().onSuccess(this)
        }
    }

    /**
     * Fails the load with [code] and [message]; with a [delay] in seconds the failure reaches the
     * request only after that time.
     */
    fun onAdFailedToLoad(message: String?, code: Int, delay: Int = 0) {
        // Cleared at once, even when the report is delayed.
        loaded = false
        // After a dispose, failures are not reported.
        val request = request ?: return
        val error = AdError(code, message)
        if (delay > 0) {
            // The delay is in seconds, e.g. 5 posts after 5000 ms. The captured request still gets
            // the failure if the agent is disposed meanwhile.
            CASHandler.post(delay * 1000) { request.onFailure(error) }
        } else {
            request.onFailure(error)
        }
    }

    fun onAdShown() {
        listener?.onAdShowed(this)
        // Showed always goes first. The impression is sent here only when not waiting for the
        // revenue event.
        if (!isWaitForPayments) listener?.onAdImpression(this)
    }

    fun onAdRevenuePaid() {
        listener?.onAdImpression(this)
    }

    fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    fun onAdCompleted() {
        listener?.onUserEarnedReward(this)
    }

    /** The ad was closed: it is shown out and no longer cached. */
    fun onAdClosed() {
        // A closed ad cannot be shown again.
        loaded = false
        listener?.onAdDismissed(this)
    }

    fun onAdFailedToShow(error: Throwable) {
        loaded = false
        // Code 0 with the throwable's message, which may be null.
        listener?.onAdFailedToShow(this, AdError(0, error.message))
    }

    fun onAdNotReadyToShow() {
        listener?.onAdFailedToShow(this, AdError.NOT_READY)
    }

    fun warning(message: String) {
        Log.println(Log.WARN, "CAS.AI", "Agent $unitId: $message")
    }

    /**
     * Throws before the first load and after a dispose.
     */
    private fun requireRequest(): MediationAdUnitRequest =
        request ?: throw IllegalStateException("Agent $unitId has no request")
}
