/*
 * Wraps a loaded Google app open ad as a mediation screen ad and takes the unit, source and
 * creative ids at construction. Each showScreen installs a new GoogleFullScreenListener as both
 * content callback and paid event listener before showing. destroy detaches only the content
 * callback.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import com.google.android.gms.ads.appopen.AppOpenAd

class GoogleAppOpenAd(private var appOpenAd: AppOpenAd, adUnitId: String) : MediationAdBase(),
    MediationScreenAd {

    init {
        this.unitId = adUnitId
        this.sourceId = if (isUnderAdManager) 30 else 0
        creativeId = appOpenAd.responseInfo.responseId
    }

    override fun showScreen(listener: MediationAdListener) {
        val activity = listener.requireUIContext(this) ?: return
        GoogleFullScreenListener(listener, this).apply {
            appOpenAd.fullScreenContentCallback = this
            appOpenAd.onPaidEventListener = this
            appOpenAd.show(activity)
        }
    }

    override fun destroy() {
        super.destroy()
        appOpenAd.fullScreenContentCallback = null
    }
}
