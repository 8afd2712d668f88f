/*
 * Loads one Vungle native ad from the request's bid response and answers the native request. On
 * success, the loader wraps the ad, copies its creative id and points the ad's listener at the
 * content, then answers. On failure, it reports the error converted by toAdError. The start,
 * impression, click, leave, play-failure and end callbacks do nothing here.
 */
package com.velvovik.adapters.vungle

import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleError

/**
 * Loads a native ad and hands it to the request wrapped in [VungleNativeAdContent], which then
 * takes over the ad's events.
 */
internal class VungleNativeLoader : MediationAdLoaderUI, BaseAdListener {

    private var request: MediationNativeAdRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        this.request = request.forNativeAd()
        val ad = NativeAd(request.context, request.unitId)
        ad.adListener = this
        ad.load(request.bidResponse)
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        val request = request ?: return
        this.request = null
        // The cast expects the SDK to pass back the NativeAd created in loadAdUI; any other BaseAd
        // type would throw ClassCastException.
        val content = VungleNativeAdContent(baseAd as NativeAd, request.unitId)
        content.creativeId = baseAd.creativeId
        // Switched before onSuccess, so events that the ad raises once the request is answered
        // already reach the content.
        baseAd.adListener = content
        request.onSuccess(content)
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        request?.onFailure(adError.toAdError())
        request = null
    }

    override fun onAdStart(baseAd: BaseAd) {
    }

    override fun onAdImpression(baseAd: BaseAd) {
    }

    override fun onAdClicked(baseAd: BaseAd) {
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }
}
