/*
 * Drives a CASBannerView: each loaded banner ad is turned into a child view, placed in the banner
 * view and reported to the AdViewListener and the impression listener. The request is a
 * BannerAdUnitRequest, which holds the size and is passed to createView. The refresh interval is
 * set by the app or locked by the mediation config in selectAdapterLoader. RefreshJob is scheduled
 * when an ad is rendered, rescheduled or cancelled when the interval changes, and cancelled when
 * the ad is destroyed. Failures release the ad while keeping the loader, and loadIfReady decides
 * whether a new load starts.
 */
package com.velvovik.internal.content.banner

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velvovik.internal.CallbackDispatcher
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AbstractAdController
import com.velvovik.internal.content.AdImpression
import com.velvovik.internal.content.AdLoadException
import com.velvovik.internal.mediation.MainAdAdapter
import com.velvovik.internal.services.AdEventReport
import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationSingleAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.android.R
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView

internal class BannerViewController(
    context: Context, view: CASBannerView, casID: String,
    attrs: AttributeSet?, defStyleAttr: Int
) : AbstractAdController(
    context, BannerAdUnitRequest(AdFormat.BANNER, casID)
) {

    val bannerView: CASBannerView = view
    var adViewListener: AdViewListener? = null
    /**
     * Refresh scheduler for this controller; its retryCount is reset after each rendered ad and
     * after a failed load that keeps the current ad.
     */
    val refreshJob = RefreshJob(this)
    /**
     * Interval from the mediation config, where -1 means no lock. Any value above -1 replaces
     * later setRefreshInterval requests of 5 seconds or more.
     */
    var lockedRefreshInterval = -1
    /**
     * Effective refresh interval in seconds, where 0 means no refresh; it is written only by
     * setRefreshInterval.
     */
    @Volatile
    var refreshInterval = -1
        private set

    /**
     * Reads and writes the size on the request; the cast holds because the constructor passes a
     * BannerAdUnitRequest.
     */
    var adSize: AdSize
        get() = (request as BannerAdUnitRequest).size
        set(value) {
            (request as BannerAdUnitRequest).setAdSize(value)
        }

    override val logTag: String
        get() = super.logTag + adSize

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.CASBannerView, defStyleAttr, 0
            )
            // A bannerSize attribute of 0, or none at all, keeps the request's size. The values 1,
            // 3, 4 and 5 pick smart, adaptive in-screen, leaderboard and medium rectangle, and any
            // other value picks BANNER.
            val bannerSize = a.getInt(R.styleable.CASBannerView_bannerSize, 0)
            a.recycle()
            if (bannerSize != 0) {
                adSize = when (bannerSize) {
                    1 -> AdSize.getSmartBanner(context)
                    3 -> AdSize.getAdaptiveBannerInScreen(context)
                    4 -> AdSize.LEADERBOARD
                    5 -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
            }
        }
        // In the layout editor a colored TextView stands in for the ad, sized in pixels from
        // adSize. An adaptive size is first swapped for BANNER, which also changes the request's
        // size.
        if (view.isInEditMode) {
            val stub = TextView(context)
            stub.setBackgroundColor(Color.rgb(0, 196, 147))
            stub.setTextColor(Color.BLACK)
            stub.text = "CAS Banner View"
            stub.gravity = Gravity.CENTER
            if (adSize.isAdaptive) {
                adSize = AdSize.BANNER
            }
            val pixels = adSize.toPixels(context)
            view.addView(stub, pixels.x, pixels.y)
        }
    }

    override fun loadAdFormat(format: AdFormat) {
        when (val currentAd = currentAd) {
            is MediationBannerAgent -> try {
                // A banner agent is deactivated and its impression completed before the next load.
                // If that throws, the error is logged and the load still goes on.
                currentAd.setActiveAd(false)
                currentAd.impressionComplete()
            } catch (e: Throwable) {
                val sourceName = if (currentAd.sourceId == 32) {
                    currentAd.sourceName
                } else {
                    AdNetwork.getDisplayName(currentAd.sourceId)
                }
                Log.println(
                    Log.WARN, "CAS.AI",
                    "$logTag > $sourceName: Impression complete" + ThrowableFormatter.format(
                        e, StringBuilder(": ")
                    )
                )
            }
            is MediationSingleAd -> {
                if (CAS.settings.debugMode) {
                    val sourceName = if (currentAd.sourceId == 32) {
                        currentAd.sourceName
                    } else {
                        AdNetwork.getDisplayName(currentAd.sourceId)
                    }
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        logTag + " > " + sourceName + ": Single Ad destroy before load new ad"
                    )
                }
                // A single ad ends this call without the base load; the queued reloadAd releases
                // it and calls startLoad instead.
                CASHandler.main {
                    reloadAd(this)
                }
                return
            }
        }
        // An empty casId is filled from the manager's ID when a manager exists. The base load is
        // given request.format, not the format argument.
        if (request.casId.isEmpty()) {
            CAS.manager?.let { request.casId = it.managerID }
        }
        super.loadAdFormat(request.format)
    }

    override fun onImpressionInternal(impression: AdImpression) {
        // Flag 0x20 is set once the view is attached in onLoadedAd, so listeners are told only
        // after the ad is on screen; flag 0x40 tells them once, whether by the replay in
        // onLoadedAd or by the posted impression notice.
        if (impression.flags and 0x20 == 0x20 && !impression.checkAndSetFlag(0x40)) {
            // On Ad View Impression
            try {
                impressionListener?.onAdImpression(impression)
                adViewListener?.onAdViewPresented(bannerView ?: return, impression)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: On Ad View impression" + ThrowableFormatter.format(
                        e, StringBuilder(": ")
                    )
                )
            }
        }
    }

    override fun onClickedInternal(ad: MediationAd) {
        adViewListener?.onAdViewClicked(bannerView ?: return)
    }

    /**
     * Refresh is cancelled and the rendered child views are removed before the base destroy. A
     * throw from removeAllViews is logged and the destroy still runs.
     */
    override fun destroyAd(ad: MediationAd) {
        refreshJob.cancelJob()
        try {
            bannerView?.removeAllViews()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI", "$logTag: Remove all child views" + ThrowableFormatter.format(
                    e, StringBuilder(": ")
                )
            )
        }
        super.destroyAd(ad)
    }

    /**
     * Releases the failed ad while keeping the loader and tells the view listener. loadIfReady may
     * then start a new load, since no ad is bound any more.
     */
    override fun onAdFailed(ad: MediationAd, adError: AdError) {
        if (CAS.settings.debugMode) {
            val sourceName = if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                AdNetwork.getDisplayName(ad.sourceId)
            }
            Log.println(
                Log.DEBUG, "CAS.AI", "$logTag > $sourceName: Failed: $adError"
            )
        }
        releaseAd(false)
        notifyAdViewFailed(adError)
        loadIfReady()
    }

    /**
     * The mediation config's interval becomes the lock. For example, a remote 30 locks refresh to
     * 30 seconds. A remote 0 turns refresh off and keeps it off, because any later request of 5 or
     * more then yields the lock value 0.
     */
    override fun selectAdapterLoader(mainAdapter: MainAdAdapter) {
        super.selectAdapterLoader(mainAdapter)
        val mediationInterval = mainAdapter.config.refreshInterval
        lockedRefreshInterval = mediationInterval
        if (mediationInterval > -1) {
            setRefreshInterval(mediationInterval)
        }
    }

    /**
     * Calls with destroyLoader true return without releasing anything; other calls release the
     * current ad and keep the loader.
     */
    override fun releaseAd(destroyLoader: Boolean) {
        if (destroyLoader) return
        super.releaseAd(false)
    }

    override fun onLoadedAd(ad: MediationAd) {
        if (bannerView == null) {
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI", "$logTag: On Destroy" + ThrowableFormatter.format(
                        e, StringBuilder(": ")
                    )
                )
            }
            releaseAd(false)
            return
        }
        // The retry count starts over once an ad has loaded.
        refreshJob.retryCount = 0
        try {
            // An ad that is not a MediationBannerAd fails this cast and goes to the catch below
            // like any other render failure.
            ad as MediationBannerAd
            ad.setListener(this)
            val adView = ad.createView(request as BannerAdUnitRequest, this)
            CallbackDispatcher.prepareView(adView)
            try {
                // Old children are removed before the new view is added. A throw here is logged
                // and the new view is still added.
                bannerView.removeAllViews()
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI", "$logTag: Remove all child" + ": " + Log.getStackTraceString(
                        e
                    )
                )
            }
            bannerView.addView(adView)
            adView.visibility = View.VISIBLE
            notifyAdViewLoaded()
            // An impression tracked before the view was attached is replayed to the listeners
            // here, now that the attach flag is set.
            currentImpression?.let {
                it.checkAndSetFlag(0x20)
                if (it.flags and AdImpression.STATUS_TRACK_IMPRESSION == AdImpression.STATUS_TRACK_IMPRESSION) {
                    onImpressionInternal(it)
                }
            }
            currentImpression?.markShown(ad)
            // Refresh is scheduled only when the banner view has a parent and both the view and
            // its window are visible. A ViewGroup parent must also be shown, while a parent of any
            // other type counts as shown.
            if (bannerView.parent != null && bannerView.visibility == View.VISIBLE
                && bannerView.windowVisibility == View.VISIBLE
            ) {
                val parent = bannerView.parent
                if (parent is ViewGroup) {
                    if (parent.isShown) {
                        refreshJob.schedule(this)
                        loadIfReady()
                    }
                } else {
                    refreshJob.schedule(this)
                    loadIfReady()
                }
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI", "$logTag: Render banner ad failed" + ThrowableFormatter.format(
                    e, StringBuilder(": ")
                )
            )
            // A render failure is posted as an event with the ad's source id and the request
            // format. The ad is then released with the loader kept, and a new load is started.
            val error = AdLoadException("Render banner ad failed", e)
            CASHandler.post(
                AdEventReport(
                    0x10, request.casId, error, ad.sourceId, request.format, 32
                )
            )
            releaseAd(false)
            loadAd(null)
        }
    }

    /**
     * Listener errors are logged, not rethrown.
     */
    fun notifyAdViewLoaded() {
        try {
            adViewListener?.onAdViewLoaded(bannerView ?: return)
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI", "$logTag: On Ad View Loaded" + ThrowableFormatter.format(
                    e, StringBuilder(": ")
                )
            )
        }
    }

    /**
     * Loads only when autoReload is on, no load is running and no ad is bound. A casId must also
     * be set, or a manager must exist so that loadAdFormat can fill one in.
     */
    fun loadIfReady() {
        if (autoReload && !loading && currentAd == null && (request.casId.isNotEmpty()
                    || CAS.manager != null)
        ) {
            loadAd(null)
        }
    }

    override fun onLoadFailed(adError: AdError) {
        // The expiry error drops the current ad before the check below.
        if (adError.code == AdError.EXPIRED.code) {
            releaseAd(false)
        }
        // While an ad is still bound the failure is not passed on, and the listener gets
        // onAdViewLoaded again instead.
        if (currentAd == null) {
            notifyAdViewFailed(adError)
        } else {
            // Keep last success advert as we have one.
            refreshJob.retryCount = 0
            notifyAdViewLoaded()
        }
    }

    fun notifyAdViewFailed(adError: AdError) {
        try {
            adViewListener?.let { listener ->
                bannerView?.let { view ->
                    listener.onAdViewFailed(view, adError)
                }
            }
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI", "$logTag: Ad View Failed" + ThrowableFormatter.format(
                    e, StringBuilder(": ")
                )
            )
        }
    }

    /**
     * Worked values: a request of 3 gives 0 and turns refresh off. A request of 60 gives 60 with
     * no lock; with a lock of 30 it gives 30.
     */
    fun setRefreshInterval(scheduleSeconds: Int) {
        val seconds = if (scheduleSeconds >= 5) {
            if (lockedRefreshInterval > -1) {
                if (CAS.settings.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "$logTag: Refresh interval locked to $lockedRefreshInterval by remote configuration"
                    )
                }
                lockedRefreshInterval
            } else {
                scheduleSeconds
            }
        } else 0
        refreshInterval = seconds
        // With no bound ad only the value is stored; the schedule changes only while an ad is
        // bound.
        if (currentAd != null) {
            if (refreshInterval > 0) {
                refreshJob.schedule(this)
            } else {
                refreshJob.cancelJob()
            }
        }
    }

    companion object {
        @JvmStatic
        private fun reloadAd(controller: BannerViewController) {
            controller.releaseAd(false)
            controller.startLoad()
        }
    }
}
