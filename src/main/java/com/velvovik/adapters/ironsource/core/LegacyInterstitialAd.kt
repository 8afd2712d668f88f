/*
 * Loads and shows an interstitial through the global IronSource interstitial API. The instance
 * stores the request and registers itself as the SDK's interstitial listener before each load and
 * each show. A ready callback then reports success only while a request is stored.
 */
package com.velvovik.adapters.ironsource.core

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo

class LegacyInterstitialAd : IronSourceAdBase(), MediationScreenAd {

    override fun loadAd(request: MediationAdUnitRequest) {
        setRequest(request.forScreenAd())
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.loadInterstitial()
    }

    override fun onAdReady(info: AdInfo) {
        val screenRequest = getRequest()?.forScreenAd() ?: return
        super.onAdReady(info)
        screenRequest.onSuccess(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        // When there is no UI context the method returns without showing; the listener is set
        // again before the show call, so callbacks come back to this instance.
        val activity = listener.requireUIContext(this) ?: return
        IronSource.addImpressionDataListener(this)
        IronSource.setLevelPlayInterstitialListener(this)
        IronSource.showInterstitial(activity)
    }
}
