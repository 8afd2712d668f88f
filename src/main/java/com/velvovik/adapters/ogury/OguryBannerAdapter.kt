/*
 * Wraps an SDK banner view as a mediation banner ad. The constructor builds the view, sized from
 * the request, and starts loading at once, so the caller only creates the adapter and then waits
 * on the request. The request hears the load outcome once and is then dropped. Clicks, impressions
 * and show errors go to the listener from the base class.
 */
package com.velvovik.adapters.ogury

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryBannerAdSize
import com.ogury.ad.OguryBannerAdView
import com.ogury.ad.OguryBannerAdViewListener
import com.ogury.ad.common.OguryMediation

internal class OguryBannerAdapter(
    request: MediationBannerAdRequest,
    mediation: OguryMediation
) : MediationAdBase(), MediationBannerAd, MediationAdLoader, OguryBannerAdViewListener {

    private var request: MediationBannerAdRequest? = request
    /**
     * An adSizeId of 2 selects 300x250; any other value, including an unknown one, falls back to
     * 320x50.
     */
    private val bannerView = OguryBannerAdView(request.context,
        request.unitId,
        if (request.adSizeId == 2) OguryBannerAdSize.MREC_300x250
        else OguryBannerAdSize.SMALL_BANNER_320x50,
        mediation)

    init {
        // The listener is attached before load() so that no load callback is missed.
        bannerView.setListener(this)
        bannerView.layoutParams = request.createAdLayout()
        bannerView.load(request.bidResponse)
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Both arguments are ignored, and every call returns the same view built in the
        // constructor.
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        bannerView.destroy()
    }

    override fun onAdClicked(ad: OguryBannerAdView) {
        getListener()?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryBannerAdView, error: OguryAdError) {
        // Show errors go to the display listener; every other error type counts as a load failure
        // and is reported to the request.
        if (error.type == OguryAdError.Type.SHOW_ERROR) {
            getListener()?.onAdFailedToShow(this, OguryErrorMapper.toAdError(error))
        } else {
            request?.onFailure(OguryErrorMapper.toAdError(error))
            request = null
        }
    }

    override fun onAdClosed(ad: OguryBannerAdView) {}

    override fun onAdImpression(ad: OguryBannerAdView) {
        getListener()?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryBannerAdView) {
        request?.onSuccess(this)
        request = null
    }
}
