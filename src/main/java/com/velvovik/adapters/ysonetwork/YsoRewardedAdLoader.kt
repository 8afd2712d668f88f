package com.velvovik.adapters.ysonetwork

import android.app.Activity
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.ysocorp.ysonetwork.YsoNetwork

/**
 * The SDK's load listener for one rewarded bid, and then the loaded screen ad: a completed ad
 * earns the reward before it is dismissed.
 */
class YsoRewardedAdLoader(request: MediationRewardedAdRequest) : YsoInterstitialAdLoader(request) {

    override fun show(activity: Activity) {
        YsoNetwork.rewardedShow(key, activity, this)
    }

    override fun onClose(complete: Boolean) {
        // The reward is reported before dismissal, and only when the SDK marks the ad complete.
        if (complete) listener?.onUserEarnedReward(this)
        super.onClose(complete)
    }
}
