/*
 * Serves as the IronSource demand-only rewarded video listener and as the router for the agents it
 * creates. Each agent registers under its instance ID, then reports loaded at once if the SDK
 * already has an ad available, and otherwise starts a load. SDK callbacks come back through this
 * object, and the reward callback reaches the agent as completion.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import com.velvovik.mediation.MediationAgent
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

internal object RewardedVideoListener : DemandOnlyEventRouter(), ISDemandOnlyRewardedVideoListener {

    fun createAgent(id: String): MediationAgent {
        return RewardedVideoAgent(id)
    }

    override fun onRewardedVideoAdLoadFailed(id: String?, error: IronSourceError?) {
        dispatchLoadFailed(id, error)
    }

    override fun onRewardedVideoAdLoadSuccess(id: String?) {
        dispatchLoaded(id)
    }

    override fun onRewardedVideoAdOpened(id: String?) {
        dispatchShown(id)
    }

    override fun onRewardedVideoAdRewarded(id: String?) {
        // The reward leaves the agent registered, so the later close callback still reaches it.
        dispatchCompleted(id)
    }

    override fun onRewardedVideoAdClosed(id: String?) {
        dispatchClosed(id)
    }

    override fun onRewardedVideoAdShowFailed(id: String?, error: IronSourceError?) {
        dispatchShowFailed(id, error)
    }

    override fun onRewardedVideoAdClicked(id: String?) {
        dispatchClicked(id)
    }

    private class RewardedVideoAgent(id: String) : MediationAgent(id) {
        override fun requestAd() {
            // On a duplicate ID, register has already reported the failure, so nothing else is
            // done.
            if (register(this)) {
                if (IronSource.isISDemandOnlyRewardedVideoAvailable(unitId)) {
                    // The agent stays registered, so the later open, reward and close callbacks
                    // still reach it.
                    onAdLoaded()
                } else {
                    // The listener is set again before each load and show, so callbacks for this
                    // ID reach this router.
                    IronSource.setISDemandOnlyRewardedVideoListener(RewardedVideoListener)
                    IronSource.loadISDemandOnlyRewardedVideo(findActivity(), unitId)
                }
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            // Removes the agent only if it still holds this ID, so later callbacks for the ID are
            // dropped.
            unregister(this)
        }

        override fun showAd(activity: Activity) {
            // Availability is checked again at show time; if no ad is available, no SDK show call
            // is made.
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(unitId)) {
                // The showing activity is handed to the SDK's ContextProvider before the show
                // call.
                ContextProvider.getInstance().updateActivity(activity)
                IronSource.setISDemandOnlyRewardedVideoListener(RewardedVideoListener)
                IronSource.showISDemandOnlyRewardedVideo(unitId)
            } else {
                onAdNotReadyToShow()
            }
        }
    }
}
