/*
 * Wraps a loaded Bigo native ad. The title, description and call to action are copied into the
 * library content at construction. onRenderedInView registers the container for interaction, and
 * the error, impression and click callbacks go to the base class listener.
 */
package com.velvovik.adapters.bigo

import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.NativeAd

/**
 * A loaded Bigo native ad: its text assets, bound to the app's layout for impression and clicks.
 */
internal class BigoNativeAd(
    private val ad: NativeAd,
    unitId: String
) : MediationNativeAdContent(19, unitId), AdInteractionListener {

    init {
        headline = ad.title
        body = ad.description
        callToAction = ad.callToAction
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        // Only the container is registered; the view and asset views passed in are not given to
        // the SDK.
        ad.registerViewForInteraction(container)
    }

    override fun destroy() {
        super.destroy()
        ad.destroy()
    }

    override fun onAdError(error: AdError) {
        // A Bigo interaction error is reported as a failed show after conversion by BigoUtils.
        listener?.onAdFailedToShow(this, BigoUtils.toAdError(error))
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
