/*
 * Shows a loaded Bigo interstitial through the show hook that BigoScreenAd.showScreen calls.
 */
package com.velvovik.adapters.bigo

import sg.bigo.ads.api.InterstitialAd

/**
 * A loaded Bigo interstitial ad.
 */
internal class BigoInterstitialAd(
    private val ad: InterstitialAd,
    unitId: String
) : BigoScreenAd(ad, unitId) {

    override fun show() {
        ad.show()
    }
}
