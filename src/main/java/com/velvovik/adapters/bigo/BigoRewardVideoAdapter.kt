/*
 * Loads a Bigo rewarded video for a mediation request with an optional bid and the shared ext
 * string, using this adapter as the load listener. createAd wraps the loaded ad as a
 * BigoRewardVideoAd. notifySuccess passes it to the request's screen-ad form, the same form that
 * interstitials and splash ads use.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest

import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

internal class BigoRewardVideoAdapter(
    placementId: String
) : BigoAdapterBase(placementId) {

    override fun createAd(ad: Ad): MediationAd {
        return createAd(ad as RewardVideoAd)
    }

    fun createAd(ad: RewardVideoAd): BigoRewardVideoAd {
        return BigoRewardVideoAd(ad, unitId)
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        notifySuccess(request, ad as BigoRewardVideoAd)
    }

    fun notifySuccess(request: MediationAdUnitRequest, ad: BigoRewardVideoAd) {
        request.forScreenAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)

        val builder = RewardVideoAdRequest.Builder().withSlotId(unitId)
        // A null or empty bid response leaves the request without a bid. The base-typed overrides
        // above cast to reward video types and throw for other types.
        request.bidResponse?.let {
            if (it.isNotEmpty()) {
                builder.withBid(request.bidResponse)
            }
        }
        RewardVideoAdLoader.Builder().withAdLoadListener(this).withExt(BigoUtils.buildExt(request)).build().loadAd(builder.build())
    }


}
