/*
 * Drives the full-screen ad lifecycle: loadAd fills currentAd or restores an ad that arrived
 * during a display, and showAd runs a chain of gate checks before handing the ad to the network.
 * The network's shown, clicked, dismissed and failed reports flow back through the final overrides
 * to the content callback and the legacy callback. Companion state is shared by every screen ad:
 * activeAd marks the one instance on screen and gates most callbacks, and a single impression
 * timeout job serves all instances. Closing or failing a display clears activeAd, releases the ad,
 * and reloads when autoReload is set.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.CallbackDispatcher
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AbstractAdController
import com.velvovik.internal.content.AdImpression
import com.velvovik.internal.content.AdLoadException
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationAdHolder
import com.velvovik.internal.mediation.MediationFormatLoader
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASEvent
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicLong

/**
 * Base controller for full-screen ads. At most one instance is shown at a time, tracked in
 * activeAd, and the request is always a ScreenAdUnitRequest.
 */
internal abstract class ScreenAdBase(
    context: Context?,
    casId: String,
    format: AdFormat
) : AbstractAdController(context, ScreenAdUnitRequest(format, casId)) {

    companion object {
        // The screen ad that is currently being displayed
        var activeAd: ScreenAdBase? = null
        /**
         * Shared by every instance; releaseAd and onAdShowed cancel and clear it, so at most one
         * timeout is tracked.
         */
        var impressionTimeoutJob: CASJob? = null
        val intervalStartTime = AtomicLong(0)

        fun closeAdOnMain(
            screenAd: ScreenAdBase,
            ad: MediationAd
        ) {
            screenAd.onAdClosed(ad)
        }

        fun dispatchPendingLoadCallbacks(screenAd: ScreenAdBase) {
            CallbackDispatcher.dispatch(screenAd.pendingLoadCallbacks)
        }

        fun notifyAdShown(screenAd: ScreenAdBase, impression: AdImpression) {
            try {
                screenAd.contentCallback?.onAdShowed(impression)
                screenAd.callback?.onShown(impression)
            } catch (t: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "${screenAd.logTag}: On Ad Shown" + ThrowableFormatter.format(t, StringBuilder(": "))
                )
            }
        }

        // Picks the cached ad with the highest price from the global loader
        fun findCachedScreenAd(loader: MediationFormatLoader): MediationScreenAd? {
            val ad = if (loader.handlers.isNotEmpty()) {
                var resultHolder: MediationAdHolder? = null
                // Starting at -10.0 with a strict comparison means a floor must exceed -10 to
                // qualify, and ties keep the earliest handler: floors 1.5, 2.0, 2.0 pick the
                // second handler, and floors all at or below -10 pick none.
                var maxScore = -10.0
                for (handler in loader.handlers) {
                    handler.loadedUnit()?.let { holder ->
                        val score = holder.request.floor
                        if (maxScore < score) {
                            maxScore = score
                            resultHolder = holder
                        }
                    }
                }
                // Only the winning holder is prepared; if its prepared ad is not a
                // MediationScreenAd, the cast below yields null.
                resultHolder?.prepareAdToPresent()
            } else {
                null
            }
            return ad as? MediationScreenAd
        }
    }

    /**
     * Legacy AdLoadCallback listeners, walked by onLoadFailed and onLoadedAd only when no content
     * callback is set.
     */
    var loadEvent: CASEvent<*>? = null
    var activityClass: Class<*>? = null
    var lastActivityClass: Class<*>? = null
    /**
     * Stamped when showAd hands the ad over; later showAd calls use it to time out a display that
     * has lasted too long.
     */
    private var shownTime = 0L
    /**
     * Holds an ad that finished loading while this instance was on screen; loadAd restores it and
     * destroy destroys it.
     */
    private var pendingAd: MediationAd? = null
    private var autoShowEnabled = false

    /**
     * Dispatched by releaseAd once nothing is on screen, and only when it has entries.
     */
    val pendingLoadCallbacks = CASEvent<Any>()
    var adCallback: AdCallback? = null

    var callback: AdCallback?
        get() = (request as ScreenAdUnitRequest).callback
        set(value) {
            (request as ScreenAdUnitRequest).callback = value
        }

    val contentCallback: ScreenAdContentCallback?
        get() = (request as ScreenAdUnitRequest).contentCallback

    /**
     * True only when this instance is not the one on screen, currentAd exists and is not expired,
     * and remainingLoadDelay is 0 or negative.
     */
    fun isReady(): Boolean = activeAd != this && currentAd?.let {
        it.isExpired.not() && remainingLoadDelay < 1
    } == true

    /** Milliseconds before this format may show again; 0 when it may show now. */
    open val remainingLoadDelay: Long
        get() = 0L

    /**
     * A content callback takes precedence and suppresses the legacy listeners, which are notified
     * only for interstitial and rewarded controllers.
     */
    override fun onLoadFailed(error: AdError) {
        val contentCallback = contentCallback
        if (contentCallback != null) {
            contentCallback.onAdFailedToLoad(request.format, error)
            return
        }
        val event = loadEvent
        if (event != null && event.root != null) {
            val adType = when (this) {
                is InterstitialAdContent -> AdType.Interstitial
                is RewardedAdContent -> AdType.Rewarded
                else -> return
            }
            val message = error.message
            var node = event.root
            while (node != null) {
                // next is read before the listener runs, so the walk does not depend on the node
                // afterwards. Each listener sits in its own try, so one that throws does not skip
                // the rest.
                val next = node.next
                try {
                    (node.value as AdLoadCallback).onAdFailedToLoad(adType, message)
                } catch (t: Throwable) {
                    Log.e("CAS", "From event", t)
                }
                node = next
            }
        }
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // During a display a fresh load must not replace currentAd, so it is parked in pendingAd
        // for loadAd to restore after close.
        if (activeAd == this) {
            pendingAd = ad
            if (CAS.settings.debugMode) {
                val sourceName =
                    if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                Log.println(
                    Log.VERBOSE, "CAS.AI",
                    "$logTag > $sourceName: Saved as pending content during impression"
                )
            }
        } else super.onAdLoadSuccess(request, ad)
    }

    open fun onAdClosed(ad: MediationAd) {
        // Sets the registry's blockUntil to ten seconds from now.
        ServiceLocator.screenAdRegistry.blockUntil = System.currentTimeMillis() + 10000
        // activeAd is cleared before releaseAd so that releaseAd sees nothing on screen and can
        // dispatch pending load callbacks, and so that the reload below is not rejected by loadAd.
        activeAd = null
        if (CAS.settings.debugMode) {
            val sourceName =
                if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
            Log.println(Log.DEBUG, "CAS.AI", "$logTag > $sourceName: Closed")
        }
        releaseAd(false)
        try {
            currentImpression?.let { impression ->
                contentCallback?.onAdDismissed(impression)
            }
            callback?.onClosed()
        } catch (t: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: On Ad Dismissed" + ThrowableFormatter.format(t, StringBuilder(": "))
            )
        }
        // The legacy callback lasts for one display and is dropped after it is notified.
        callback = null
        if (autoReload) loadAd(null)
    }

    final override fun onAdFailed(ad: MediationAd, error: AdError) {
        if (this != activeAd) return
        activeAd = null
        releaseAd(false)
        notifyShowFailed(ad, error)
        if (autoReload) loadAd(null)
    }

    override fun onLoadedAd(ad: MediationAd) {
        val contentCallback = contentCallback
        if (contentCallback != null) {
            currentImpression?.let { impression ->
                contentCallback.onAdLoaded(impression)
            }
            return
        }
        val event = loadEvent ?: return
        val adType = when (this) {
            is InterstitialAdContent -> AdType.Interstitial
            is RewardedAdContent -> AdType.Rewarded
            else -> return
        }
        var node = event.root
        while (node != null) {
            val next = node.next
            try {
                (node.value as AdLoadCallback).onAdLoaded(adType)
            } catch (t: Throwable) {
                Log.e("CAS", "From event", t)
            }
            node = next
        }
    }

    final override fun onClickedInternal(ad: MediationAd) {
        currentImpression?.let { impression ->
            contentCallback?.onAdClicked(impression)
        }
        callback?.onClicked()
    }

    final override fun onImpressionInternal(impression: AdImpression) {
        impressionListener?.onAdImpression(impression)
        (callback as? AdPaidCallback)?.onAdRevenuePaid(impression)
    }

    final override fun onAdShowed(ad: MediationAd) {
        // Any shown report for the displayed instance cancels the timeout started by showAd, but
        // listeners are notified only when markShown returns true.
        if (this != activeAd) return
        val impression = currentImpression ?: return
        impressionTimeoutJob?.cancelJob()
        impressionTimeoutJob = null
        if (impression.markShown(ad)) {
            if (contentCallback == null && callback == null) return
            // Listeners are called on the main thread through notifyAdShown, which logs and
            // swallows their exceptions.
            CASHandler.main {
                notifyAdShown(this, impression)
            }
        }
    }

    final override fun onAdDismissed(ad: MediationAd) {
        if (this != activeAd) return
        // When checkAndSetFlag(16) reports true, the dismissal is dropped, so repeated dismiss
        // reports close the ad once; closing then runs through CASHandler.main with argument 100.
        if (currentImpression?.checkAndSetFlag(16) == true) return
        CASHandler.main(100) {
            closeAdOnMain(this, ad)
        }
    }

    override fun releaseAd(destroyLoader: Boolean) {
        impressionTimeoutJob?.let {
            impressionTimeoutJob = null
            it.cancelJob()
        }
        super.releaseAd(destroyLoader)
        // Pending load callbacks are dispatched only on a release that keeps the loader, with no
        // ad on screen and at least one callback queued; they are posted rather than run inline.
        if (!destroyLoader && activeAd == null && pendingLoadCallbacks.root != null) {
            CASHandler.post {
                dispatchPendingLoadCallbacks(this)
            }
        }
    }

    /**
     * Steps run in order. A load is rejected while this instance is displaying, and a still valid
     * currentAd is announced again. Next, pendingAd is restored through onAdLoadSuccess, which now
     * reaches the normal success path because activeAd is no longer this. Only then does a real
     * load start.
     */
    final override fun loadAd(context: Context?) {
        if (activeAd == this) {
            Log.println(
                Log.WARN, "CAS.AI",
                "$logTag: Ad load requested, but a screen ad is still being displayed. " +
                        "Please wait for the screen ad to be dismissed before loading a new one."
            )
            notifyFailure(AdError(12, "Ad load requested, but a screen ad is still being displayed"))
            return
        }
        val readyAd = currentAd
        if (readyAd != null && !readyAd.isExpired) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: Ad load requested, but an ad is already ready to be shown."
                )
            }
            onLoadedAd(readyAd)
            return
        }
        val ad = pendingAd
        if (ad != null) {
            pendingAd = null
            if (CAS.settings.debugMode) {
                val sourceName =
                    if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $sourceName: Restore as pending content")
            }
            onAdLoadSuccess(request, ad)
            return
        }
        super.loadAd(context)
    }

    fun showAd(activity: Activity?) {
        if (!CASHandler.isMainThread()) {
            throw IllegalStateException("Must be called on the Main application thread")
        }
        if (activity != null) ServiceLocator.contextService.activityHolder.reference =
            WeakReference(activity)
        // Each gate reports through notifyShowFailed and returns, in this order: load delay,
        // paused app, connectivity, another display on screen, then lack of a ready ad.
        val loadDelay = remainingLoadDelay
        if (loadDelay > 0) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Ad will be available in ${loadDelay / 1000} seconds")
            }
            notifyShowFailed(null, AdError(11))
            return
        }
        val mainAdapter = ServiceLocator.getOrCreateAdapter(null, request.casId)
        val config = mainAdapter?.getConfig()
        // The pause and connection checks stay on unless their config parameter is explicitly
        // false, and a missing config keeps them on. The connection check is skipped for unitLabel
        // "Core".
        if (ServiceLocator.isAppPaused && (config == null || config.getParameter("screenad_check_app_pause") != false)) {
            notifyShowFailed(null, AdError(13))
            return
        }

        val connectivity = ServiceLocator.connectionInfo
        if (request.unitLabel != "Core"
            && (config == null || config.getParameter("screenad_check_connection") != false)
            && connectivity.isConnected.not()
        ) {
            notifyShowFailed(null, AdError.NO_CONNECTION)
            return
        }

        activeAd?.let { activeScreen ->
            val shownAd = activeScreen.currentAd
            if (shownAd != null) {
                // With an ad already on screen, a different-format instance is refused here only
                // when screenad_break_impr_samef is explicitly true.
                if (activeScreen != this
                    && activeScreen.request.format != request.format
                    && config != null
                    && config.getParameter("screenad_break_impr_samef") == true
                ) {
                    notifyShowFailed(null, AdError(12))
                    return
                }
                val failAfterSec = AdapterRegistry.findById(shownAd.sourceId)
                    .getIntParameter("screen_fail_after_sec", 40)
                val time = System.currentTimeMillis()
                // failAfterSec defaults to 40, and a negative value means the displayed ad never
                // times out. With shownTime at 1000 ms and now at 30000, 30000 < 41000, so this
                // show is stopped. At 42000 the old display is skipped instead and the show
                // continues.
                if (failAfterSec < 0 || time < activeScreen.shownTime + failAfterSec * 1000) {
                    if (activeScreen == this) {
                        Log.println(
                            Log.WARN, "CAS.AI",
                            "$logTag: Ad show requested, but a screen ad is still being displayed"
                        )
                    } else {
                        notifyShowFailed(null, AdError(12))
                    }
                    return
                } else {
                    // Past the limit, another instance forces the stale display to fail, while the
                    // same instance only logs and goes on to show again.
                    val error = "Visible ads skipped after timeout: ${time - activeScreen.shownTime}"
                    if (activeScreen == this) {
                        Log.println(Log.WARN, "CAS.AI", "$logTag: $error")
                    } else {
                        activeScreen.onAdFailedToShow(shownAd, AdError(0, error))
                    }
                }
            }
        }
        // The shared loader's cache is searched only when this instance has no ad, autoReload is
        // on and config exists. mainAdapter is non-null here because config was read from it.
        if (currentAd == null && autoReload && config != null) {
            val globalLoader = mainAdapter!!.getAdLoader(request.format)
            if (globalLoader != null) {
                // screenad_show_mct defaults to 500 and bounds the CASHandler.await wait. A
                // negative value disables the lookup, and errors during it are logged without
                // failing the show.
                val requestDelay = config.getIntParameter("screenad_show_mct", 500)
                if (requestDelay >= 0) {
                    try {
                        val foundAd = CASHandler.await(requestDelay.toLong()) {
                            findCachedScreenAd(globalLoader)
                        }
                        if (foundAd != null) bindAd(foundAd)
                    } catch (t: Throwable) {
                        Log.println(
                            Log.ERROR, "CAS.AI",
                            "$logTag: Find ad in global cache" + ThrowableFormatter.format(t, StringBuilder(": "))
                        )
                    }
                }
            }
        }
        val contentAd = currentAd
        if (contentAd == null) {
            val responseError = if (connectivity.isConnected) {
                AdError.NOT_READY
            } else {
                AdError.NO_CONNECTION
            }
            notifyShowFailed(null, responseError)
            return
        }
        // activeAd is claimed before the type and impression checks; onAdFailed only releases
        // state and reloads for the instance that is activeAd.
        activeAd = this
        if (contentAd !is MediationScreenAd) {
            onAdFailedToShow(
                contentAd, AdError(
                    0,
                    "${contentAd::class} must implement ${MediationScreenAd::class.simpleName}"
                )
            )
            return
        }
        val impression = currentImpression
        if (impression == null) {
            onAdFailedToShow(contentAd, AdError(0, "Invalid state, impression not created"))
            return
        }
        // shownTime is stamped before the hand-off, so the timeout in later showAd calls measures
        // from this attempt.
        shownTime = System.currentTimeMillis()
        if (CAS.settings.debugMode) {
            val sourceName =
                if (contentAd.sourceId == 32) contentAd.sourceName else AdNetwork.getDisplayName(contentAd.sourceId)
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag > $sourceName: Try show")
        }
        activityClass = ServiceLocator.contextService.getActivityOrNull()?.javaClass
        lastActivityClass = null
        try {
            // The listener is attached before showScreen so that reports fired during the show
            // reach this controller. A throw from either call is reported as a show failure.
            contentAd.setListener(this)
            contentAd.showScreen(this)
        } catch (e: Throwable) {
            onAdFailedToShow(contentAd, AdLoadException("Show exception", e))
            return
        }
        // The impression timeout starts unless the impression already has every STATUS_TRACK_SHOW
        // bit set; its length comes from screenad_break_dfs, default 3000.
        if ((impression.flags and AdImpression.STATUS_TRACK_SHOW) != AdImpression.STATUS_TRACK_SHOW) {
            val time = impression.mainAdapter.getConfig()
                .getIntParameter("screenad_break_dfs", 3000)
            ScreenAdBreakHelper.startImpressionTimeout(time, 3, this)
        }
    }

    /**
     * Shared by the show-failure paths above: it logs, notifies the content and legacy callbacks
     * with exceptions swallowed, then drops the legacy callback.
     */
    fun notifyShowFailed(ad: MediationAd?, error: AdError) {
        val sourceName = if (ad == null) {
            "null"
        } else if (ad.sourceId == 32) {
            ad.sourceName
        } else {
            AdNetwork.getDisplayName(ad.sourceId)
        }
        Log.println(Log.ERROR, "CAS.AI", "$logTag > $sourceName: " + "Show Failed: " + error.toString())
        try {
            contentCallback?.onAdFailedToShow(request.format, error)
            callback?.onShowFailed(error.message)
        } catch (t: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: On Ad Failed To Show" + ThrowableFormatter.format(t, StringBuilder(": "))
            )
        }
        callback = null
    }

    /**
     * The setter acts only on a real change and mirrors it into the screen ad registry.
     */
    var isAutoShowEnabled: Boolean
        get() = autoShowEnabled
        set(enable) {
            if (enable != autoShowEnabled) {
                autoShowEnabled = enable
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "$logTag: Set auto show enabled $enable")
                }
                ServiceLocator.screenAdRegistry.updateScreenAd(this, enable)
            }
        }

    /**
     * Ignored while this instance is on screen. Otherwise autoReload is turned off first and the
     * ad is released without destroying the loader. The callback and auto show are then cleared,
     * and a parked pendingAd is destroyed.
     */
    fun destroy() {
        if (activeAd == this) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "$logTag: The Destroy() call is ignored, the ad is still displayed"
                )
            }
            return
        }
        autoReload = false
        releaseAd(false)
        callback = null
        isAutoShowEnabled = false
        try {
            pendingAd?.destroy()
            pendingAd = null
        } catch (t: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                "$logTag: Destroy pending content" + ThrowableFormatter.format(t, StringBuilder(": "))
            )
        }
    }
}
