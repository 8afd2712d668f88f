/*
 * Loads a Bigo interstitial for a mediation request with an optional bid and the shared ext
 * string, using this adapter as the load listener. createAd wraps the loaded ad as a
 * BigoInterstitialAd, and notifySuccess passes it to the request's screen-ad form. The base-typed
 * overrides cast to interstitial types and throw ClassCastException for any other ad type.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest

import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.InterstitialAd
import sg.bigo.ads.api.InterstitialAdLoader
import sg.bigo.ads.api.InterstitialAdRequest

internal class BigoInterstitialAdapter(
    placementId: String
) : BigoAdapterBase(placementId) {

    override fun createAd(ad: Ad): MediationAd {
        return createAd(ad as InterstitialAd)
    }

    fun createAd(ad: InterstitialAd): BigoInterstitialAd {
        return BigoInterstitialAd(ad, unitId)
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        notifySuccess(request, ad as BigoInterstitialAd)
    }

    fun notifySuccess(request: MediationAdUnitRequest, ad: BigoInterstitialAd) {
        request.forScreenAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)

        val builder = InterstitialAdRequest.Builder().withSlotId(unitId)
        // A null or empty bid response leaves the request without a bid.
        request.bidResponse?.let {
            if (it.isNotEmpty()) {
                builder.withBid(request.bidResponse)
            }
        }
        InterstitialAdLoader.Builder()
                .withAdLoadListener(this)
                .withExt(BigoUtils.buildExt(request))
            .build().loadAd(builder.build())
    }

}
