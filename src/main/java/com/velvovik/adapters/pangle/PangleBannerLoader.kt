/*
 * Starts Pangle banner loads for the mediation core. loadAd picks a Pangle size from the request,
 * attaches the request's bid response and passes this object as the load listener. wrapAd wraps
 * Pangle's banner as a PangleBannerAd under the same unit id, and notifySuccess hands that wrapper
 * to the request's banner side.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.velvovik.mediation.core.MediationAdUnitRequest

internal class PangleBannerLoader(placementId: String) : PangleAdLoader(placementId), PAGBannerAdLoadListener {

    override fun wrapAd(ad: PAGBannerAd) = PangleBannerAd(ad, unitId)

    override fun notifySuccess(request: MediationAdUnitRequest, ad: PangleBannerAd) {
        request.forBannerAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        // Runs the base loader's own step before the Pangle request starts.
        super.loadAd(request)
        // adSizeId 1 gives 728x90, 2 gives 300x250, and any other value, 0 included, gives 320x50.
        val size = when (request.forBannerAd().adSizeId) {
            1 -> PAGBannerSize.BANNER_W_728_H_90
            2 -> PAGBannerSize.BANNER_W_300_H_250
            else -> PAGBannerSize.BANNER_W_320_H_50
        }
        val bannerRequest = PAGBannerRequest(size)
        // The request's bid response goes to Pangle as the ad string.
        bannerRequest.adString = request.bidResponse
        PAGBannerAd.loadAd(unitId, bannerRequest, this)
    }
}
