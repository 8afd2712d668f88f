package com.velvovik.internal.content.banner

import android.view.ViewGroup
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdSize

/**
 * The unit request of the ad view formats and of native ads: it carries the banner size, its
 * size id and the native AdChoices placement.
 */
internal open class BannerAdUnitRequest(format: AdFormat, casId: String) :
    AdUnitRequest(format, casId), MediationBannerAdRequest, MediationNativeAdRequest {

    var size: AdSize = AdSize.BANNER
        private set
    /**
     * 0 matches the default BANNER size until setAdSize runs.
     */
    private var sizeId = 0

    override var adChoicesPlacement = 1

    override fun getAdSize(): AdSize = size

    override fun getAdSizeId(): Int = sizeId

    /**
     * The size id is that of the largest fixed size that fits (0 banner, 1 leaderboard, 2 medium
     * rectangle), 3 when none fits. An ad view request follows the size: inline sizes load as
     * INLINE_BANNER, sizes fitting a medium rectangle as MEDIUM_RECTANGLE, others as BANNER.
     */
    fun setAdSize(value: AdSize) {
        size = value
        // Any closest size other than these three gives 3, so createAdLayout keeps the requested
        // size.
        sizeId = when (value.findClosestSize()) {
            AdSize.BANNER -> 0
            AdSize.LEADERBOARD -> 1
            AdSize.MEDIUM_RECTANGLE -> 2
            else -> 3
        }
        // Only ad view formats switch; a native request keeps its format. Inline is checked first,
        // so an inline size with a medium rectangle id still loads as INLINE_BANNER.
        if (format.isAdView) {
            format = if (value.isInline) AdFormat.INLINE_BANNER
            else if (sizeId == 2) AdFormat.MEDIUM_RECTANGLE
            else AdFormat.BANNER
        }
    }

    /** The fixed size of the size id in pixels; size id 3 keeps the requested size. */
    override fun createAdLayout(): ViewGroup.LayoutParams {
        val fixed = when (sizeId) {
            0 -> AdSize.BANNER
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> size
        }
        // The pixel size comes from the request's context.
        val pixels = fixed.toPixels(context)
        return ViewGroup.LayoutParams(pixels.x, pixels.y)
    }

    /** The full width of the banner view; the network sets the height of an adaptive ad. */
    override fun createAdaptiveAdLayout(): ViewGroup.LayoutParams {
        return ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    /** Takes the size and the AdChoices placement of the main request. */
    override fun handleRequest(request: MediationAdUnitRequest) {
        // A main request of another type leaves the size and the placement unchanged.
        if (request is BannerAdUnitRequest) {
            // Going through setAdSize also recomputes the size id and, for ad views, the format.
            setAdSize(request.size)
            adChoicesPlacement = request.adChoicesPlacement
        }
    }

    /** A cached ad view suits only a main request of the same size. */
    override fun shouldLoad(request: AdUnitRequest): Boolean {
        // A main request of another type accepts any cached ad; sizes are compared with AdSize
        // equality.
        return request !is BannerAdUnitRequest || request.size == size
    }

    override fun onSuccess(ad: MediationBannerAd) {
        onAdLoaded(this, ad)
    }

    override fun onSuccess(ad: MediationNativeAdContent) {
        onAdLoaded(this, ad)
    }
}
