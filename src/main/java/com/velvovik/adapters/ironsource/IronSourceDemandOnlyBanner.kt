/*
 * Wraps IronSource demand-only banners. A singleton listener takes the SDK's per-instance
 * callbacks and forwards load, show, click and load-failure events, each with its id, through the
 * inherited dispatch methods; the left-application callback forwards nothing. createAgent builds a
 * banner agent for one id. Each agent registers itself before loading, creates and loads a banner
 * for the current activity, and keeps the layout. That layout backs the agent's view and is later
 * destroyed on dispose or after an impression.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationBannerAgent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object IronSourceDemandOnlyBanner : DemandOnlyEventRouter(), ISDemandOnlyBannerListener {

    override fun onBannerAdLoaded(id: String) {
        dispatchLoaded(id)
    }

    override fun onBannerAdShown(id: String) {
        dispatchShown(id)
    }

    override fun onBannerAdClicked(id: String) {
        dispatchClicked(id)
    }

    override fun onBannerAdLeftApplication(id: String) {

    }

    override fun onBannerAdLoadFailed(id: String, error: IronSourceError) {
        dispatchLoadFailed(id, error)
    }

    fun createAgent(id: String): MediationAgent {
        return DemandOnlyBannerAgent(id)
    }

    private class DemandOnlyBannerAgent(id: String) : MediationBannerAgent(id) {

        private var layout: ISDemandOnlyBannerLayout? = null

        init {
            isWaitForPayments = true
        }

        private fun destroyBanner() {
            layout?.let { layout ->
                if (unregister(this) && layout.bannerView != null && !layout.isDestroyed) {
                    IronSource.destroyISDemandOnlyBanner(unitId)
                }
            }
        }

        fun setLayout(banner: ISDemandOnlyBannerLayout?) {
            layout = banner
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyBanner()
            // Clearing after destroyBanner matters, because destroyBanner reads the layout and
            // does nothing once it is null.
            setLayout(null)
        }

        override fun impressionComplete() {
            destroyBanner()
            // After a completed impression the banner is torn down first, then a load failure is
            // reported to the base class with the message and codes as written.
            onAdFailedToLoad("Impression done", 1, 0)
        }

        override fun requestAd() {
            // When registration is refused, no banner is created or loaded and any stored layout
            // stays as it was.
            if (!register(this))
                return

            val activity = findActivity()
            val banner = IronSource.createBannerForDemandOnly(activity, unitId)

            banner.layoutParams = createLayoutParams()
            // The listener is the shared singleton, so callbacks reach the router with this
            // instance's id rather than reaching the agent directly.
            banner.setBannerDemandOnlyListener(IronSourceDemandOnlyBanner)
            IronSource.loadISDemandOnlyBanner(activity, banner, unitId)
            // The layout is stored only after the load call, so view stays null until a banner has
            // been created.
            setLayout(banner)
        }

        override val view: ISDemandOnlyBannerLayout?
            get() = layout
    }
}
