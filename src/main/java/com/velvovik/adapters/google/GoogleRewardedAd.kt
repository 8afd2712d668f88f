/*
 * Wraps a loaded Google rewarded ad as a mediation screen ad, set up the same way as the
 * interstitial wrapper. The GoogleFullScreenListener made for each show is also the reward
 * listener passed to show. Rewards, paid events and dismissal therefore reach the same mediation
 * listener.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import com.google.android.gms.ads.rewarded.RewardedAd

class GoogleRewardedAd(private var rewardedAd: RewardedAd, adUnitId: String) :
    MediationAdBase(),
    MediationScreenAd {

    init {
        this.unitId = adUnitId
        this.sourceId = if (isUnderAdManager) 30 else 0
        creativeId = rewardedAd.responseInfo.responseId
    }

    override fun showScreen(listener: MediationAdListener) {
        val activity = listener.requireUIContext(this) ?: return
        GoogleFullScreenListener(listener, this).apply {
            rewardedAd.fullScreenContentCallback = this
            rewardedAd.onPaidEventListener = this
            // show takes the same instance as the OnUserEarnedRewardListener, and it forwards the
            // reward as onUserEarnedReward.
            rewardedAd.show(activity, this)
        }
    }

    override fun destroy() {
        super.destroy()
        rewardedAd.fullScreenContentCallback = null
    }
}
