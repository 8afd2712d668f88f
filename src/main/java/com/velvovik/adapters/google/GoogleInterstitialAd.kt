/*
 * Wraps a loaded Google interstitial as a mediation screen ad and takes the unit, source and
 * creative ids at construction. Each showScreen attaches a new GoogleFullScreenListener for
 * content and paid events before showing on the listener's activity. destroy detaches only the
 * content callback.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import com.google.android.gms.ads.interstitial.InterstitialAd

class GoogleInterstitialAd(
    private var interstitialAd: InterstitialAd,
    adUnitId: String
) : MediationAdBase(), MediationScreenAd {

    init {
        this.unitId = adUnitId
        this.sourceId = if (isUnderAdManager) 30 else 0
        creativeId = interstitialAd.responseInfo.responseId
    }

    override fun showScreen(listener: MediationAdListener) {
        // With no UI context, the ad is not shown and no callbacks are set.
        val activity = listener.requireUIContext(this) ?: return
        GoogleFullScreenListener(listener, this).apply {
            interstitialAd.fullScreenContentCallback = this
            interstitialAd.onPaidEventListener = this
            interstitialAd.show(activity)
        }
    }

    override fun destroy() {
        super.destroy()
        interstitialAd.fullScreenContentCallback = null
    }
}
