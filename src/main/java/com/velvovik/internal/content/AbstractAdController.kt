/*
 * Connects one mediation ad's callbacks to a content controller. bindAd attaches the controller as
 * the ad's listener and creates a fresh AdImpression, and the callbacks read that currentAd and
 * currentImpression pair. Load results arrive through onAdLoadSuccess, which either swaps the
 * bound ad or keeps it. releaseAd clears currentAd at once and hands the destroy call to
 * CASHandler.main. Impression, click, expiry and show-failure callbacks update the impression and
 * then hand listener notices to CASHandler.main, where subclass hooks run, most of them inside
 * companion helpers that log thrown errors.
 */
package com.velvovik.internal.content

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.screen.RewardedAdContent
import com.velvovik.internal.services.AdEventReport
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.OnAdImpressionListener
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

internal abstract class AbstractAdController(
    context: Context?,
    request: ContentAdRequest
) : AdLoaderBase(context, request), MediationAdListener {

    /**
     * The ad the controller is bound to, set by bindAd and cleared by releaseAd before that ad is
     * destroyed.
     */
    var currentAd: MediationAd? = null
    /**
     * Impression record for currentAd, replaced on every bindAd; callbacks that find it null leave
     * it alone.
     */
    var currentImpression: AdImpression? = null
    var impressionListener: OnAdImpressionListener? = null

    final override fun getContextService(): ContextService {
        return ServiceLocator.contextService
    }

    abstract fun onAdFailed(ad: MediationAd, adError: AdError)

    abstract fun onClickedInternal(ad: MediationAd)

    abstract fun onImpressionInternal(impression: AdImpression)

    /**
     * Impressions are ignored until a record exists and trackImpression returns true. If the show
     * bits are not all set yet, onAdShowed runs first, so the show is marked before listeners hear
     * of the impression.
     */
    final override fun onAdImpression(ad: MediationAd) {
        val impression = currentImpression ?: return
        if (impression.trackImpression(ad)) {
            if (impression.flags and AdImpression.STATUS_TRACK_SHOW != AdImpression.STATUS_TRACK_SHOW) {
                onAdShowed(ad)
            }
            CASHandler.main {
                notifyImpression(this, impression)
            }
        }
    }

    final override fun onAdClicked(ad: MediationAd) {
        // The click is recorded on the impression only when one exists, but the click notice is
        // queued either way.
        currentImpression?.onClick(ad)
        CASHandler.main {
            notifyAdClicked(this, ad)
        }
    }

    final override fun onAdExpired(ad: MediationAd) {
        CASHandler.main {
            notifyAdExpired(this, ad)
        }
    }

    /**
     * Overwrites the impression flags with a fixed value and posts an event report only for error
     * code 0. The subclass failure notice is queued even when there is no impression.
     */
    final override fun onAdFailedToShow(ad: MediationAd, adError: AdError) {
        currentImpression?.let {
            it.flags = 0x13
            if (adError.code == 0) {
                CASHandler.post(
                    AdEventReport(
                        0x80,
                        it.casId,
                        adError,
                        it.sourceInfo.id,
                        it.format,
                        null
                    )
                )
            }
        }
        CASHandler.main {
            notifyAdFailed(this, ad, adError)
        }
    }

    override fun onAdDismissed(ad: MediationAd) {
    }

    override fun onUserEarnedReward(ad: MediationAd) {
    }

    /**
     * Returns the current activity when there is one. Otherwise it reports a show failure with
     * error 13 for this ad through onAdFailedToShow and returns null, so callers must handle null.
     */
    final override fun requireUIContext(ad: MediationAd): Activity? {
        ServiceLocator.contextService.getActivityOrNull()?.let { return it }
        onAdFailedToShow(ad, AdError(13))
        return null
    }

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        // Bid results go straight to the base class without being bound here.
        if (ad is MediationAdBid) {
            super.onAdLoadSuccess(request, ad)
            return
        }
        val currentAd = currentAd
        // Check is back fill ad should be applied
        if (currentAd != null && ad.costPerMille < 0.0 && currentAd.costPerMille > 0.0) {
            if (CAS.settings.debugMode) {
                // The log uses the ad's own sourceName when sourceId is 32, and the network
                // display name otherwise.
                val sourceName = if (ad.sourceId == 32) {
                    ad.sourceName
                } else {
                    AdNetwork.getDisplayName(ad.sourceId)
                }
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "$logTag > $sourceName: Skip back fill ad as live ad is applied"
                )
            }
            super.onAdLoadSuccess(request, currentAd)
            return
        }
        // A different ad replaces the bound one: the old ad is released with the loader kept, then
        // the new ad is bound. Reporting the already bound ad skips both steps.
        if (currentAd != ad) {
            releaseAd(false)
            bindAd(ad)
        }
        super.onAdLoadSuccess(request, ad)
    }

    override fun onAdShowed(ad: MediationAd) {
        currentImpression?.markShown(ad)
    }

    fun bindAd(ad: MediationAd) {
        ad.setListener(this)

        // Rewarded content forces the request format to REWARDED before the new impression copies
        // it.
        if (this is RewardedAdContent) request.format = AdFormat.REWARDED

        // The impression exists before the ad is bound, so an ad seen ready can be shown.
        currentImpression = AdImpression(ad, request.format, request.casId)
        currentAd = ad
    }

    /**
     * Acts only when the expired ad is still the bound one. While a load is running it returns
     * after logging and leaves the ad bound. Otherwise it calls releaseAd with destroyLoader true,
     * then either reloads when autoReload is on or reports AdError.EXPIRED.
     */
    fun expireAd(ad: MediationAd) {
        if (currentAd == ad) {
            val sourceName = if (ad.sourceId == 32) {
                ad.sourceName
            } else {
                AdNetwork.getDisplayName(ad.sourceId)
            }
            Log.println(Log.WARN, "CAS.AI", "$logTag > $sourceName: Ad Expired")
            if (loading) return
            releaseAd(true)
            if (autoReload) {
                loadAd(null)
            } else {
                notifyFailure(AdError.EXPIRED)
            }
        }
    }

    /**
     * currentAd is cleared before the destroy is queued, so code running before the queued block
     * already sees no ad. With destroyLoader true the adLoader reference is dropped as well.
     */
    open fun releaseAd(destroyLoader: Boolean) {
        if (destroyLoader) adLoader = null
        loaded = false
        currentAd?.let {
            currentAd = null
            CASHandler.main {
                destroyAdOnMain(this, it)
            }
        }
    }

    /**
     * Errors thrown by the ad's destroy are logged, not rethrown.
     */
    open fun destroyAd(ad: MediationAd) {
        try {
            ad.destroy()
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR,
                "CAS.AI",
                "$logTag: On Destroy ad" + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }

    /**
     * Mirrors autoReload, and setting the same value does nothing. Turning it off cancels and
     * clears loadJob, and turning it on with no bound ad starts a load.
     */
    var isActive: Boolean
        get() = autoReload
        set(value) {
            if (autoReload != value) {
                autoReload = value
                if (!value) {
                    loadJob?.cancelJob()
                    loadJob = null
                }
                if (value && currentAd == null) {
                    loadAd(null)
                }
            }
        }

    /**
     * The clicked, expired and impression helpers catch and log errors thrown by the hooks they
     * call; the failed and destroy helpers do not catch.
     */
    companion object {
        @JvmStatic
        private fun notifyAdClicked(
            controller: AbstractAdController,
            ad: MediationAd
        ) {
            try {
                controller.onClickedInternal(ad)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "${controller.logTag}: On Ad Clicked" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
            }
        }

        @JvmStatic
        private fun notifyAdExpired(
            controller: AbstractAdController,
            ad: MediationAd
        ) {
            try {
                controller.expireAd(ad)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "${controller.logTag}: On Ad Expired" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
            }
        }

        @JvmStatic
        private fun destroyAdOnMain(
            controller: AbstractAdController,
            ad: MediationAd
        ) {
            controller.destroyAd(ad)
        }

        @JvmStatic
        private fun notifyAdFailed(
            controller: AbstractAdController,
            ad: MediationAd,
            adError: AdError
        ) {
            controller.onAdFailed(ad, adError)
        }

        @JvmStatic
        private fun notifyImpression(
            controller: AbstractAdController,
            impression: AdImpression
        ) {
            try {
                controller.onImpressionInternal(impression)
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "${controller.logTag}: On Ad Impression" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
            }
        }
    }

}
