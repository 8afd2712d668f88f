/*
 * Loads a Bigo native ad for a mediation request with an optional bid and the shared ext string,
 * using this adapter as the load listener. createAd wraps the loaded ad as a BigoNativeAd, and
 * notifySuccess passes it to the request's native form. The base-typed overrides cast to native
 * types and throw ClassCastException for any other ad type.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest

import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.NativeAd
import sg.bigo.ads.api.NativeAdLoader
import sg.bigo.ads.api.NativeAdRequest

internal class BigoNativeAdapter(
    placementId: String
) : BigoAdapterBase(placementId) {

    override fun createAd(ad: Ad): MediationAd {
        return createAd(ad as NativeAd)
    }

    fun createAd(ad: NativeAd): BigoNativeAd {
        val result = BigoNativeAd(ad, unitId)
        // Unlike the other Bigo adapters here, which only wrap the ad, this one also makes the
        // wrapper Bigo's interaction listener before returning it.
        ad.setAdInteractionListener(result)
        return result
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        notifySuccess(request, ad as BigoNativeAd)
    }

    fun notifySuccess(request: MediationAdUnitRequest, ad: BigoNativeAd) {
        request.forNativeAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)

        val builder = NativeAdRequest.Builder().withSlotId(unitId)
        // A bid is attached only when the bid response is present and non-empty.
        request.bidResponse?.let {
            if (it.isNotEmpty()) {
                builder.withBid(request.bidResponse)
            }
        }
        NativeAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(BigoUtils.buildExt(request))
            .build().loadAd(builder.build())
    }

}
