package com.velvovik.adapters.applovin.wrapper

import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAdContent

/**
 * A native ad of the library handed to MAX as a MAX native ad.
 */
class NativeAdWrapper(
    private val content: MediationNativeAdContent
) : MaxNativeAd(content.headline, content.body, content.advertiser, content.callToAction) {

    /**
     * Lets impression reporting recover the library ad and keep its price.
     */
    fun getContent(): MediationNativeAdContent = content
}
