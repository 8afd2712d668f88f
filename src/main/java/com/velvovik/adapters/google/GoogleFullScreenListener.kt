/*
 * Forwards the Google full-screen callbacks for one ad to a mediation listener and translates show
 * errors and paid events on the way. It also handles the reward callback, so one class serves the
 * interstitial, app open and rewarded wrappers. A paid event records revenue on the ad and then
 * counts as an impression.
 */
package com.velvovik.adapters.google

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

internal class GoogleFullScreenListener(
    private val callback: MediationAdListener,
    private val ad: MediationAdBase
) : FullScreenContentCallback(), OnPaidEventListener, OnUserEarnedRewardListener {

    override fun onAdDismissedFullScreenContent() {
        // Units whose id starts with '/' also report an impression on dismissal, before
        // onAdDismissed.
        if (ad.isUnderAdManager) {
            // Assume Ad impression was complete on dismissed
            callback.onAdImpression(ad)
        }
        callback.onAdDismissed(ad)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // Codes 1 and 2 both become NOT_READY, and 3 becomes code 13 with no message. Any other
        // code becomes code 0 and keeps the message.
        val casError = when (error.code) {
            1, 2 ->
                com.cleversolutions.ads.AdError.NOT_READY
            3 ->
                com.cleversolutions.ads.AdError(13)
            else -> com.cleversolutions.ads.AdError(0, error.message)
        }
        callback.onAdFailedToShow(ad, casError)
    }

    override fun onAdShowedFullScreenContent() {
        callback.onAdShowed(ad)
    }

    override fun onAdClicked() {
        callback.onAdClicked(ad)
    }

    override fun onPaidEvent(value: AdValue) {
        // Revenue is written first, so the ad already carries it when the impression is reported.
        ad.reportPaidEvent(value)
        callback.onAdImpression(ad)
    }

    override fun onUserEarnedReward(reward: RewardItem) {
        callback.onUserEarnedReward(ad)
    }
}
