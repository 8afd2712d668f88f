/*
 * Base of the Bigo full-screen ads. showScreen sets this object as the SDK's interaction listener
 * and then calls the subclass's show. SDK callbacks map to the listener as follows: opened to
 * showed, closed to dismissed, rewarded to earned reward, and errors to failed show.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener

/**
 * Base of the Bigo full-screen ads: shows the ad and reports its events to the listener.
 */
internal abstract class BigoScreenAd(
    private val ad: Ad,
    unitId: String
) : MediationAdBase(19, unitId), MediationScreenAd, RewardAdInteractionListener {

    abstract fun show()

    override fun showScreen(listener: MediationAdListener) {
        // The listener is attached before show, so the callbacks from this show reach this object.
        ad.setAdInteractionListener(this)
        show()
    }

    override fun destroy() {
        super.destroy()
        ad.destroy()
    }

    override fun onAdError(error: AdError) {
        // Callbacks use the base class listener property, not the listener passed to showScreen.
        listener?.onAdFailedToShow(this, BigoUtils.toAdError(error))
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdOpened() {
        listener?.onAdShowed(this)
    }

    override fun onAdClosed() {
        listener?.onAdDismissed(this)
    }

    override fun onAdRewarded() {
        listener?.onUserEarnedReward(this)
    }
}
