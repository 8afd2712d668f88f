/*
 * Full-screen ad loaded through the AppLovin ad service, by bid token when the request has one and
 * by zone id otherwise. The object is its own load, display and click listener. A received ad is
 * stored and the request is completed and cleared; a failed load maps the SDK code to an AdError;
 * display, hide and click events go to the mediation listener. request is held only from loadAd
 * until the first load callback.
 */
package com.velvovik.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.velvovik.adapters.applovin.core.AdLoadReporter
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError

/**@suppress*/
open class AppLovinScreenAd(
    id: String
) : MediationAdBase(5, id),
    MediationAdLoaderWork, AppLovinAdLoadListener, AppLovinAdDisplayListener,
    AppLovinAdClickListener, MediationScreenAd {

    var request: MediationAdUnitRequest? = null
    var ad: AppLovinAd? = null

    override fun destroy() {
        super.destroy()

        request = null
        ad = null
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        this.request = request

        // Throws when AdLoadReporter has no SDK.
        val sdk = AdLoadReporter.getSdk()!!
        val adService = sdk.adService
        val bidResponse = request.bidResponse
        if (bidResponse != null) {
            adService.loadNextAdForAdToken(bidResponse, this)
        } else {
            adService.loadNextAdForZoneId(unitId, this)
        }
    }

    /**
     * Each show builds a new AppLovinInterstitialAd from the stored ad, with this object as its
     * click and display listener.
     */
    override fun showScreen(listener: MediationAdListener) {
        val ad = ad
        val sdk = AdLoadReporter.getSdk()
        if (ad == null || sdk == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        val context = listener.requireUIContext(this) ?: return

        val screen = AppLovinInterstitialAd.create(sdk, context)
        screen.setAdClickListener(this)
        screen.setAdDisplayListener(this)
        screen.showAndRender(ad)
    }

    override fun adReceived(ad: AppLovinAd) {
        this.ad = ad
        // The request is cleared after success, so any later load callback finds null and does
        // nothing.
        request?.forScreenAd()?.onSuccess(this)
        request = null
    }

    final override fun failedToReceiveAd(errorCode: Int) {
        // A failure that arrives after the request is already completed or cleared is dropped
        // here.
        val request = request ?: return
        this.request = null

        val error = when (errorCode) {
            -1009 -> AdError.NO_CONNECTION
            -1001 -> AdError.TIMEOUT
            -800 -> AdError(0, "Invalid response or wrong OS")
            -22 -> AdError.NOT_INITIALIZED
            -7 -> AdError(10, "Invalid Zone Id")
            // For example, -7 gives code 10 "Invalid Zone Id", and an unlisted code 5 gives
            // "Unspecified error code 5".
            204 -> AdError.NO_FILL
            -202, -201, -200 -> AdError(0, "Device memory may be out of space")
            else -> AdError(0, "Unspecified error code $errorCode")
        }
        request.onFailure(error)
    }

    final override fun adDisplayed(ad: AppLovinAd) {
        listener?.onAdImpression(this)
    }

    /**
     * Left open so the rewarded subclass can report the reward before this dismissal.
     */
    override fun adHidden(ad: AppLovinAd) {
        listener?.onAdDismissed(this)
    }

    final override fun adClicked(ad: AppLovinAd?) {
        listener?.onAdClicked(this)
    }
}
