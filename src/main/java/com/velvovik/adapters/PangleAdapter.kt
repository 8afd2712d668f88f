/*
 * Connects the Pangle SDK, with bidding offered for banners only. initAds applies user data from
 * the request, then starts the SDK with a config holding the app id, and the success and fail
 * callbacks settle initRequest. collectSignals fetches a bidding token through a callback object
 * that is given the signal request. Banner loads create a loader that holds just the unit id.
 */
package com.velvovik.adapters

import com.bytedance.sdk.openadsdk.api.PAGAdActivity
import com.bytedance.sdk.openadsdk.api.PAGSdk
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.adapters.pangle.PangleBannerLoader
import com.velvovik.adapters.pangle.PangleSignalCallback
import com.velvovik.adapters.pangle.applyUserData
import com.velvovik.adapters.pangle.toAdError
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdSignalRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.sdk.AdFormat

/**
 * Adapter for Pangle (source 24): banner, by waterfall or bidding.
 */
class PangleAdapter : MediationAdapterBase(), PAGSdk.PAGInitCallback {

    override fun getActivityClass(): Class<*> {
        return PAGAdActivity::class.java
    }

    override fun getSDKVersion(): String {
        return PAGSdk.getSDKVersion()
    }

    override fun getAdapterVersion(): String {
        return "7.1.0.0"
    }

    override fun initAds(request: MediationInitAdRequest) {
        // applyUserData runs before PAGSdk.init, so the SDK already has the data when it starts.
        request.applyUserData()
        PAGSdk.init(request.context, PAGConfig.Builder().appId(request.appID).build(), this)
    }

    override fun success() {
        // Init success is reported from this callback, so requests wait for SDK init.
        initRequest.onSuccess()
    }

    override fun fail(code: Int, message: String?) {
        // The numeric code and the optional message are turned into an AdError by the toAdError
        // extension.
        initRequest.onFailure(code.toAdError(message))
    }

    override fun isInitialized(): Boolean {
        // Reports the SDK's own init success flag, not local state.
        return PAGSdk.isInitSuccess()
    }

    override fun supportBidding(): Int {
        // A bit mask of bidding formats in which only the banner bit is set.
        return AdFormat.BANNER.bit
    }

    override fun collectSignals(request: MediationAdSignalRequest) {
        // The token arrives asynchronously, so PangleSignalCallback is handed the request in order
        // to settle it.
        PAGSdk.getBiddingToken(PangleSignalCallback(request))
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        return PangleBannerLoader(request.unitId)
    }
}
