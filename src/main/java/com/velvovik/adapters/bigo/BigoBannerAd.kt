/*
 * Wraps a loaded Bigo banner. createView registers this object for the SDK's interaction callbacks
 * and returns the SDK view with the request's layout params. Impressions and clicks are then
 * forwarded to the base class listener.
 */
package com.velvovik.adapters.bigo

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.BannerAd

/**
 * A loaded Bigo banner: its view and its impression and click events.
 */
internal class BigoBannerAd(
    private val ad: BannerAd,
    unitId: String
) : MediationAdBase(19, unitId), MediationBannerAd, AdInteractionListener {

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The interaction listener is set only when the view is made, so this object receives no
        // SDK callbacks before createView.
        ad.setAdInteractionListener(this)
        return ad.adView().apply {
            layoutParams = request.createAdLayout()
        }
    }

    override fun destroy() {
        super.destroy()
        // The SDK banner is destroyed after the base cleanup.
        ad.destroy()
    }

    override fun onAdError(error: AdError) {
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdOpened() {
    }

    override fun onAdClosed() {
    }
}
