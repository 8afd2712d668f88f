package com.velvovik.adapters.bigo

import sg.bigo.ads.api.SplashAd

/**
 * A loaded Bigo splash ad.
 */
internal class BigoSplashAd(
    private val ad: SplashAd,
    unitId: String
) : BigoScreenAd(ad, unitId) {

    override fun show() {
        // Called by showScreen once the interaction listener is set.
        ad.show()
    }
}
