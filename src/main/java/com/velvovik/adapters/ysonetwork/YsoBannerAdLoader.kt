package com.velvovik.adapters.ysonetwork

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YNLoadListener
import com.ysocorp.ysonetwork.YsoNetwork

/**
 * The SDK's load listener for one banner bid, and then the loaded banner ad.
 */
class YsoBannerAdLoader(private var request: MediationBannerAdRequest?) :
    MediationAdBase(), MediationBannerAd, MediationAdLoader, YNLoadListener {

    /**
     * The unit ID is taken at construction because request is cleared after the first answer; a
     * null request gives an empty key.
     */
    private val key: String = request?.unitId ?: ""

    override fun onLoad() {
        // The request is answered once, and later load callbacks are ignored.
        request?.onSuccess(this)
        request = null
    }

    override fun onLoadFailed(error: String) {
        // Every load failure carries the no-fill code, with the SDK's text as the message.
        request?.onFailure(AdError(AdError.NO_FILL.code, error))
        request = null
    }

    /** The impression is reported when the view is handed out for display. */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        listener.onAdImpression(this)
        return YsoNetwork.bannerView(key, request.context)
    }
}
