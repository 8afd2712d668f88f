package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * Loads a banner view; the loaded view is handed to the request as a GoogleBannerAd, and later
 * view events go to that ad.
 */
internal class GoogleBannerLoader : GoogleAdLoaderListener() {

    private var bannerView: AdView? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        val bannerRequest = request.forBannerAd()
        // Stored before the view is built, so the load callbacks that read adRequest find it.
        adRequest = request
        val size = bannerRequest.adSize
        val context = request.contextService.context
        val view = AdView(context)
        // Adaptive and inline sizes keep the requested width; fixed sizes follow the size id.
        if (size.isAdaptive) {
            view.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, size.width))
            view.layoutParams = bannerRequest.createAdaptiveAdLayout()
        } else if (size.isInline) {
            view.setAdSize(AdSize.getInlineAdaptiveBannerAdSize(size.width, size.height))
            view.layoutParams = bannerRequest.createAdaptiveAdLayout()
        } else {
            view.setAdSize(
                when (bannerRequest.adSizeId) {
                    // Size id 1 maps to LEADERBOARD, 2 to MEDIUM_RECTANGLE, and any other id to
                    // BANNER.
                    1 -> AdSize.LEADERBOARD
                    2 -> AdSize.MEDIUM_RECTANGLE
                    else -> AdSize.BANNER
                }
            )
            view.layoutParams = bannerRequest.createAdLayout()
        }
        view.adUnitId = request.unitId
        view.adListener = this
        view.onPaidEventListener = this
        // Kept so onAdLoaded wraps the same view that was loaded.
        bannerView = view
        view.loadAd(request.buildAdRequest(request.format))
    }

    override fun onAdLoaded() {
        // With no pending request or no view, the load result is dropped.
        val request = adRequest ?: return
        val view = bannerView ?: return
        val ad = GoogleBannerAd(view, request.unitId)
        // setAd runs before success is reported, so later view events already go to the new ad.
        setAd(ad)
        request.forBannerAd().onSuccess(ad)
    }
}
