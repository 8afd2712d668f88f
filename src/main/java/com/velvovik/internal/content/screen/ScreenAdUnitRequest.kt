package com.velvovik.internal.content.screen

import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.screen.ScreenAdContentCallback
import com.cleversolutions.ads.AdCallback

/**
 * The unit request of a full-screen format (interstitial, rewarded, app open). It also holds the
 * callbacks of the controller that owns it: the app's callback of the current show, the content
 * callback and the one-shot app open load callback.
 */
internal class ScreenAdUnitRequest(format: AdFormat, casId: String) :
    AdUnitRequest(format, casId), MediationInterstitialAdRequest, MediationRewardedAdRequest,
    MediationAppOpenAdRequest {

    var callback: AdCallback? = null
    var contentCallback: ScreenAdContentCallback? = null
    /**
     * Set for one load; AppOpenAdContent clears it after the first result, success or failure.
     */
    var appOpenCallback: AppOpenLoadCallback? = null

    /** A screen request takes nothing from the main request beyond the common unit fields. */
    override fun handleRequest(request: MediationAdUnitRequest) {
    }

    /**
     * A loaded full-screen ad goes through the shared onAdLoaded of the unit request, like banner
     * and native ads.
     */
    override fun onSuccess(ad: MediationScreenAd) {
        onAdLoaded(this, ad)
    }
}
