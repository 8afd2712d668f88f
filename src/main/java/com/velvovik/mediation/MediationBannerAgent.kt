package com.velvovik.mediation

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdSize

/**
 * Agent of an ad view format; the loaded ad is shown in [view].
 */
abstract class MediationBannerAgent(id: String) : MediationAgent(id), MediationBannerAd {

    /** The banner size; taken from the request on each load. */
    var size: AdSize = AdSize.BANNER

    /** Size id: 0 banner, 1 leaderboard, 2 medium rectangle. */
    var sizeId = 0

    /** The view of the loaded ad. */
    open val view: View?
        get() = null

    override fun loadAd(request: MediationAdUnitRequest) {
        // The size is taken before super.loadAd, so requestAd sees this request's size.
        val bannerRequest = request.forBannerAd()
        size = bannerRequest.adSize
        sizeId = bannerRequest.adSizeId
        super.loadAd(request)
    }

    /** The view goes on screen once placed, which is the banner's impression. */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // A subclass must have its view ready by the time createView is called.
        val view = view ?: throw IllegalStateException("Agent $unitId has no banner view")
        // The showed and impression events go out on the main thread.
        CASHandler.main { onAdShown() }
        return view
    }

    /** Layout params of [size] in pixels, centered. */
    fun createLayoutParams(): FrameLayout.LayoutParams {
        // Needs a current request for its context and throws without one.
        val pixels = size.toPixels(context)
        return FrameLayout.LayoutParams(pixels.x, pixels.y, Gravity.CENTER)
    }

    /** An inactive banner is taken out of its parent, so a new ad can take its place. */
    fun setActiveAd(active: Boolean) {
        // Activating changes nothing; the view stays where it is.
        if (active) return
        val view = view ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** The shown impression is over; the banner is no longer cached. */
    open fun impressionComplete() {
        // Disposing clears the cached state, so the agent counts as expired afterwards.
        disposeAd()
    }
}
