/*
 * Loads a Bigo banner for a mediation request and wraps the result. loadAd builds a slot request
 * with a size and an optional bid, then starts a BannerAdLoader with this adapter as the load
 * listener and the shared ext string attached. createAd wraps a loaded Bigo ad as a BigoBannerAd,
 * and notifySuccess hands it to the request's banner form. The base-typed overrides cast to banner
 * types, so an ad of another type throws ClassCastException.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest

import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.BannerAdLoader
import sg.bigo.ads.api.BannerAdRequest

internal class BigoBannerAdapter(
    placementId: String
) : BigoAdapterBase(placementId) {

    override fun createAd(ad: Ad): MediationAd {
        return createAd(ad as BannerAd)
    }

    fun createAd(ad: BannerAd): BigoBannerAd {
        return BigoBannerAd(ad, unitId)
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        notifySuccess(request, ad as BigoBannerAd)
    }

    fun notifySuccess(request: MediationAdUnitRequest, ad: BigoBannerAd) {
        request.forBannerAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)

        val builder = BannerAdRequest.Builder().withSlotId(unitId)
            .withAdSizes(
                if (request !is MediationBannerAdRequest || request.getAdSizeId() != 2)
                    AdSize.BANNER else AdSize.MEDIUM_RECTANGLE
            )
        // A bid is attached only when the bid response is present and non-empty.
        request.bidResponse?.let {
            if (it.isNotEmpty()) {
                builder.withBid(request.bidResponse)
            }
        }
        BannerAdLoader.Builder()
                .withAdLoadListener(this)
                .withExt(BigoUtils.buildExt(request))
            .build().loadAd(builder.build())
    }

}
