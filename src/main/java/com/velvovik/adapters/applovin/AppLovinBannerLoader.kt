package com.velvovik.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.velvovik.adapters.applovin.core.AdLoadReporter
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

/**
 * Zone banner (sizes 0 and 1): loads a zone ad as the screen ads do, then renders it in a view
 * created on the main thread.
 */
class AppLovinBannerLoader(id: String) : AppLovinScreenAd(id), MediationBannerAd {

    private var view: AppLovinAdView? = null

    override fun adReceived(ad: AppLovinAd) {
        // The ad is kept for renderAd in createView.
        this.ad = ad
        request?.forBannerAd()?.onSuccess(this)
        // Cleared so that a later callback finds no request and reports nothing.
        request = null
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // This requires the SDK held by AdLoadReporter. With none held, the !! throws.
        val view = AppLovinAdView(AdLoadReporter.getSdk()!!, request.contextService.context)
        view.layoutParams = request.createAdLayout()
        view.setAdDisplayListener(this)
        view.renderAd(ad)
        this.view = view
        return view
    }

    override fun destroy() {
        // The parent's cleanup runs first, then the view is destroyed and dropped.
        super.destroy()
        view?.destroy()
        view = null
    }
}
