/*
 * Adapts an SDK interstitial to the mediation screen-ad contract. The constructor registers the
 * adapter as listener and then either reports an ad that is already loaded or starts a load with
 * the bid response. Load success or failure goes to the request, which is cleared after either
 * outcome. Show, click, impression and close events go to the listener.
 */
package com.velvovik.adapters.ogury

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError
import com.ogury.ad.OguryAdError
import com.ogury.ad.OguryInterstitialAd
import com.ogury.ad.OguryInterstitialAdListener
import com.ogury.ad.common.OguryMediation

internal class OguryInterstitialAdapter (
    request: MediationInterstitialAdRequest,
    mediation: OguryMediation
) : MediationAdBase(), OguryInterstitialAdListener, MediationScreenAd, MediationAdLoader {

    private val interstitialAd = OguryInterstitialAd(
        request.context, request.unitId, mediation)
    private var request: MediationInterstitialAdRequest? = request

    init {
        interstitialAd.setListener(this)
        // If the SDK instance already reports itself loaded, success is reported synchronously and
        // no new load is started.
        if (interstitialAd.isLoaded) {
            request.onSuccess(this)
        } else {
            interstitialAd.load(request.bidResponse)
        }
    }

    override fun onAdClicked(ad: OguryInterstitialAd) {
        getListener()?.onAdClicked(this)
    }

    override fun onAdError(ad: OguryInterstitialAd, error: OguryAdError) {
        if (error.type == OguryAdError.Type.SHOW_ERROR) {
            getListener()?.onAdFailedToShow(this, OguryErrorMapper.toAdError(error))
        } else {
            request?.onFailure(OguryErrorMapper.toAdError(error))
            request = null
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
            // The ad is reported as shown as soon as show() returns, without waiting for an SDK
            // callback. A later show error still reaches getListener() through onAdError.
            listener.onAdShowed(this)
        } else {
            // Calling show before loading has finished fails with NOT_READY and never reaches the
            // SDK.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onAdClosed(ad: OguryInterstitialAd) {
        getListener()?.onAdDismissed(this)
    }

    override fun onAdImpression(ad: OguryInterstitialAd) {
        getListener()?.onAdImpression(this)
    }

    override fun onAdLoaded(ad: OguryInterstitialAd) {
        request?.onSuccess(this)
        request = null
    }
}
