package com.velvovik.adapters

import com.velvovik.adapters.inmobi.InMobiBannerAgent
import com.velvovik.adapters.inmobi.InMobiInterstitialAgent
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.core.MediationInitAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.inmobi.ads.rendering.InMobiAdActivity
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

/**
 * Adapter for InMobi through the agent API: each unit gets an agent for the placement id its
 * settings hold under "PlacementID" (the app id is the "AccountID" setting).
 */
class InMobiAdapter : MediationAdapter(), SdkInitializationListener {

    override fun getActivityClass(): Class<*> = InMobiAdActivity::class.java

    override fun getSDKVersion(): String = InMobiSdk.getVersion()

    override fun getAdapterVersion(): String = "10.0.0.0"

    override fun initAds(request: MediationInitAdRequest) {
        // The result comes back through onInitializationComplete.
        InMobiSdk.init(request.context, request.appID, this)
    }

    override fun onInitializationComplete(error: Error?) {
        // A null error means success. A failure carries InMobi's message with code 0.
        if (error == null) {
            initRequest.onSuccess()
        } else {
            initRequest.onFailure(AdError(0, error.message))
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent? {
        // Interstitial and rewarded share the interstitial agent. Only the type flag in the
        // placement key tells them apart.
        return InMobiInterstitialAgent(placementId(info, 2, null), null)
    }

    override fun initRewarded(info: MediationInfo): MediationAgent? {
        return InMobiInterstitialAgent(placementId(info, 4, null), null)
    }

    override fun initBanner(info: MediationInfo, size: AdSize): MediationAgent? {
        return InMobiBannerAgent(placementId(info, 1, size), null)
    }

    /**
     * The placement id for the AdType flag [type]; banner sizes share one id. A blank or
     * non-numeric id gives 0, which the network answers with no fill.
     */
    private fun placementId(info: MediationInfo, type: Int, size: AdSize?): Long {
        val key = info.key("PlacementID", type, size, false, false)
        // For example, " 123 " gives 123, while "abc" or a missing key gives 0.
        return info.readSettings().values[key]?.toString()?.trim()?.toLongOrNull() ?: 0L
    }
}
