/*
 * Wraps a Google banner view that is already loaded as a mediation banner and sets the unit,
 * source and creative ids at construction. createView returns that same view on every call.
 */
package com.velvovik.adapters.google

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.google.android.gms.ads.BaseAdView

class GoogleBannerAd(
    private val bannerView: BaseAdView,
    adUnitId: String
) : MediationAdBase(), MediationBannerAd {

    init {
        this.unitId = adUnitId
        this.sourceId = if (isUnderAdManager) 30 else 0
        // responseInfo can be null here, and then creativeId stays null.
        creativeId = bannerView.responseInfo?.responseId
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        // The view is torn down through CASHandler.main after the base class cleanup.
        CASHandler.main {
            bannerView.destroy()
        }
    }
}
