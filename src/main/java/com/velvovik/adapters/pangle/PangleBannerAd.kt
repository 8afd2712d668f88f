/*
 * Wraps a loaded Pangle banner for the mediation core. createView makes this object the banner's
 * interaction listener and returns Pangle's banner view, laid out by the request. Pangle's show
 * and click callbacks then reach the listener held by the base class as impression and click
 * events.
 */
package com.velvovik.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

internal class PangleBannerAd(
    private val ad: PAGBannerAd,
    placementId: String
) : MediationAdBase(24, placementId), MediationBannerAd, PAGBannerAdInteractionListener {

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The interaction listener is attached only here, so Pangle events before the view is
        // created are not relayed.
        ad.setAdInteractionListener(this)
        return ad.bannerView.apply {
            layoutParams = request.createAdLayout()
        }
    }

    override fun destroy() {
        super.destroy()
        ad.destroy()
    }

    /**
     * Dismissal is not forwarded for banners.
     */
    override fun onAdDismissed() {
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdShowed() {
        listener?.onAdImpression(this)
    }
}
