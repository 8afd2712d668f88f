/*
 * Loads one MAX full-screen ad. loadAd stores the request through prepareLoad, builds a
 * MaxFullscreenAdImpl for the unit id and format with this object as its load and revenue
 * listener, and starts loading. The base class clears the request when the ad loads, and this
 * subclass then reports the success as a screen ad. showScreen shows that same MAX object, and
 * destroy releases it.
 */
package com.velvovik.adapters.applovin.core

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.cleversolutions.ads.AdError

/**
 * Loads and shows one MAX full-screen ad of [format] (interstitial, app open; rewarded through
 * [MaxRewardedAdLoader]).
 */
open class MaxFullscreenAdLoader(
    id: String,
    private val format: MaxAdFormat
) : AppLovinAdBase(id), MediationScreenAd {

    private var maxAd: MaxFullscreenAdImpl? = null

    override fun loadAd(request: MediationAdUnitRequest) {
        // The request is stored before loadAd starts, so any load callback can find it.
        prepareLoad(request)
        val ad = MaxFullscreenAdImpl(unitId, format)
        ad.setListener(this)
        ad.setRevenueListener(this)
        maxAd = ad
        ad.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        // The request is read before super.onAdLoaded, which clears it.
        val request = getRequest()
        super.onAdLoaded(ad)
        request?.forScreenAd()?.onSuccess(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = maxAd
        // An ad that is absent or not ready fails the show at once with NOT_READY.
        if (ad == null || !ad.isReady) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        // When requireUIContext returns null, the method returns without asking MAX to show.
        val activity = listener.requireUIContext(this) ?: return
        ad.showAd(activity)
    }

    override fun destroy() {
        super.destroy()
        // The MAX object is destroyed after the base cleanup and then dropped, so a later
        // showScreen fails with NOT_READY.
        maxAd?.destroy()
        maxAd = null
    }
}
