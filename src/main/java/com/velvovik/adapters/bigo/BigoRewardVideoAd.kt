package com.velvovik.adapters.bigo

import sg.bigo.ads.api.RewardVideoAd

/**
 * A loaded Bigo rewarded video ad.
 */
internal class BigoRewardVideoAd(
    private val ad: RewardVideoAd,
    unitId: String
) : BigoScreenAd(ad, unitId) {

    override fun show() {
        // Called by showScreen once the interaction listener is set, so reward events arrive.
        ad.show()
    }
}
