/*
 * Serves as the IronSource demand-only interstitial listener and as the router for the agents it
 * creates. Each agent registers under its instance ID, then reports loaded at once if the SDK
 * already has a ready ad, and otherwise starts a load. SDK callbacks come back through this object
 * to the agent under that ID, and disposing an agent unregisters it.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object InterstitialListener : DemandOnlyEventRouter(), ISDemandOnlyInterstitialListener {

    fun createAgent(id: String): MediationAgent {
        return InterstitialAgent(id)
    }

    override fun onInterstitialAdLoadFailed(id: String?, error: IronSourceError?) {
        dispatchLoadFailed(id, error)
    }

    override fun onInterstitialAdReady(id: String?) {
        dispatchLoaded(id)
    }

    override fun onInterstitialAdOpened(id: String?) {
        dispatchShown(id)
    }

    override fun onInterstitialAdClosed(id: String?) {
        dispatchClosed(id)
    }

    override fun onInterstitialAdShowFailed(id: String?, error: IronSourceError?) {
        dispatchShowFailed(id, error)
    }

    override fun onInterstitialAdClicked(id: String?) {
        dispatchClicked(id)
    }

    private class InterstitialAgent(id: String) : MediationAgent(id) {
        override fun requestAd() {
            // On a duplicate ID, register has already reported the failure, so nothing else is
            // done.
            if (register(this)) {
                if (IronSource.isISDemandOnlyInterstitialReady(unitId)) {
                    // The agent stays registered, so the later open, click and close callbacks
                    // still reach it.
                    onAdLoaded()
                } else {
                    // The listener is set again before each load and show, so callbacks for this
                    // ID reach this router.
                    IronSource.setISDemandOnlyInterstitialListener(InterstitialListener)
                    IronSource.loadISDemandOnlyInterstitial(findActivity(), unitId)
                }
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            unregister(this)
        }

        override fun showAd(activity: Activity) {
            // Readiness is checked again at show time; if no ad is ready, no SDK show call is
            // made.
            if (IronSource.isISDemandOnlyInterstitialReady(unitId)) {
                // The showing activity is handed to the SDK's ContextProvider before the show
                // call.
                ContextProvider.getInstance().updateActivity(activity)
                IronSource.setISDemandOnlyInterstitialListener(InterstitialListener)
                IronSource.showISDemandOnlyInterstitial(unitId)
            } else {
                onAdNotReadyToShow()
            }
        }
    }
}
