/*
 * Holds a mediation request between loadAd and the Pangle banner load listener callbacks.
 * Subclasses supply wrapAd and notifySuccess, which turn a loaded PAGBannerAd into the result for
 * the request. onError builds its failure from the code and message with toAdError.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest

/**
 * Base of the Pangle loaders: keeps the request until the SDK answers, then settles it once.
 */
internal abstract class PangleAdLoader(
    val unitId: String
) : MediationAdLoaderWork, PAGBannerAdLoadListener {

    private var request: MediationAdUnitRequest? = null

    abstract fun wrapAd(ad: PAGBannerAd): PangleBannerAd

    abstract fun notifySuccess(request: MediationAdUnitRequest, ad: PangleBannerAd)

    override fun loadAd(request: MediationAdUnitRequest) {
        // Only stores the request; the SDK load itself is not started here.
        this.request = request
    }

    override fun onAdLoaded(ad: PAGBannerAd) {
        val request = request ?: return
        // Cleared before notifySuccess runs, so a repeated callback returns early.
        this.request = null
        notifySuccess(request, wrapAd(ad))
    }

    override fun onError(code: Int, message: String?) {
        val request = request ?: return
        this.request = null
        request.onFailure(code.toAdError(message))
    }
}
