/*
 * Wraps an InMobi banner as a mediation banner agent: the first request or preload builds an
 * InMobiBanner inside a FrameLayout that becomes the agent's view, and later calls reuse that
 * banner. A request loads through the banner's preload manager when a bidding unit was given at
 * construction, and through a plain load otherwise. The inner listener turns SDK callbacks into
 * agent callbacks, and passes fetch outcomes only to the bidding unit.
 */
package com.velvovik.adapters.inmobi

import android.content.Context
import android.widget.FrameLayout
import com.velvovik.mediation.MediationBannerAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerAgent(
    private val placementId: Long,
    bidding: InMobiBiddingUnit?
) : MediationBannerAgent(placementId.toString()), InMobiBiddingUnit.BiddingAgent {

    /**
     * Created once and attached to every banner that createBanner builds; its bidding field also
     * picks the load path in onRequestMainThread.
     */
    private val listener = BannerListener(bidding)

    override var view: FrameLayout? = null
    private var banner: InMobiBanner? = null

    /**
     * Only drops references and does not destroy the banner, so the next request or preload builds
     * a fresh banner and view.
     */
    override fun disposeAd() {
        super.disposeAd()
        view = null
        banner = null
    }

    override fun onRequestMainThread() {
        // Reuses a banner already built by preload, so the preloaded ad is the one loaded.
        val banner = this.banner ?: createBanner(context.applicationContext)

        // Bidding units load the preloaded ad, others request a new one
        if (listener.bidding != null) {
            banner.preloadManager.load()
        } else {
            banner.load()
        }
    }

    override fun requestAd() {
        requestMainThread()
    }

    /**
     * The bidding argument is not used; fetch results go to the unit given to the constructor,
     * through the listener.
     */
    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        val banner = this.banner ?: createBanner(context.applicationContext)

        banner.preloadManager.preload()
    }

    fun createBanner(context: Context): InMobiBanner {
        try {
            // A destroy failure is only logged, so a broken old banner cannot block building the
            // new one.
            banner?.destroy()
        } catch (t: Throwable) {
            warning("Destroy error: $t")
        }

        val banner = InMobiBanner(context, placementId)
        // Auto refresh and animation are switched off on every banner built here.
        banner.setExtras(createExtras(privacySettings))
        banner.setEnableAutoRefresh(false)
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner.setListener(listener)

        val params = createLayoutParams()
        // The banner gets only the width and height, as FrameLayout params, because it sits inside
        // a FrameLayout; the wrapper keeps the full params.
        banner.layoutParams = FrameLayout.LayoutParams(
            params.width, params.height
        )

        val layout = FrameLayout(context.applicationContext)
        layout.layoutParams = params
        layout.addView(banner)

        this.banner = banner
        this.view = layout
        return banner
    }

    private inner class BannerListener(val bidding: InMobiBiddingUnit?) : BannerAdEventListener() {
        override fun onAdLoadSucceeded(banner: InMobiBanner, info: AdMetaInfo) {
            // Stored before onAdLoaded so the creative ID is already set when the load is
            // reported.
            creativeIdentifier = info.creativeID
            onAdLoaded()
        }

        /**
         * With no bidding unit, fetch callbacks are dropped.
         */
        override fun onAdFetchSuccessful(banner: InMobiBanner, info: AdMetaInfo) {
            bidding?.onFetchSuccess(this@InMobiBannerAgent, info)
        }

        override fun onAdLoadFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
            val error = status.toAdError()
            onAdFailedToLoad(error.message, error.code)
        }

        override fun onAdFetchFailed(banner: InMobiBanner, status: InMobiAdRequestStatus) {
            bidding?.onFetchFailure(this@InMobiBannerAgent, status)
        }

        override fun onAdClicked(banner: InMobiBanner, map: Map<Any?, Any?>) {
            this@InMobiBannerAgent.onAdClicked()
        }
    }
}
