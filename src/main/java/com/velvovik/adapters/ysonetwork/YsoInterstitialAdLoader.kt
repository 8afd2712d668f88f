/*
 * Serves as both the YsoNetwork load listener and the shown interstitial. onLoad and onLoadFailed
 * answer the stored request and then drop it. showScreen gets an activity from the listener and
 * calls show, which subclasses can override to use another YsoNetwork show call. The display,
 * show-failure and close callbacks forward to the base class's listener, and the ?. calls make
 * each forward a no-op while that listener is null.
 */
package com.velvovik.adapters.ysonetwork

import android.app.Activity
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.ysocorp.ysonetwork.YNLoadListener
import com.ysocorp.ysonetwork.YNShowListener
import com.ysocorp.ysonetwork.YsoNetwork

/**
 * The SDK's load listener for one interstitial bid, and then the loaded screen ad.
 */
open class YsoInterstitialAdLoader(private var request: MediationScreenAdRequest?) :
    MediationAdBase(), MediationScreenAd, MediationAdLoader, YNLoadListener, YNShowListener {

    protected val key: String = request?.unitId ?: ""

    override fun onLoad() {
        // The request is answered once.
        request?.onSuccess(this)
        request = null
    }

    override fun onLoadFailed(error: String) {
        // Every load failure is reported with the no-fill code, and the SDK's text becomes the
        // message.
        request?.onFailure(AdError(AdError.NO_FILL.code, error))
        request = null
    }

    override fun showScreen(listener: MediationAdListener) {
        // When the listener provides no activity, nothing is shown.
        val activity = listener.requireUIContext(this) ?: return
        show(activity)
    }

    protected open fun show(activity: Activity) {
        YsoNetwork.interstitialShow(key, activity, this)
    }

    override fun onDisplay() {
        // One display callback reports both the show and the impression.
        listener?.onAdShowed(this)
        listener?.onAdImpression(this)
    }

    override fun onShowFailed(error: String) {
        listener?.onAdFailedToShow(this, AdError(0, error))
    }

    override fun onClose(complete: Boolean) {
        listener?.onAdDismissed(this)
    }
}
