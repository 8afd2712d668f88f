package com.velvovik.adapters.applovin.core

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxRewardedAdListener

/**
 * Loads and shows one MAX rewarded ad; the reward is reported to the listener as MAX grants it.
 */
class MaxRewardedAdLoader(id: String) : MaxFullscreenAdLoader(id, MaxAdFormat.REWARDED),
    MaxRewardedAdListener {

    /**
     * The reward is dropped while no listener is set.
     */
    override fun onUserRewarded(ad: MaxAd) {
        listener?.onUserEarnedReward(this)
    }
}
