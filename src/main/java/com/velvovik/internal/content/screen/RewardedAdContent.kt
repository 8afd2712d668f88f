package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler

/**
 * The manager's rewarded controller: the network's earned reward reaches the app's AdCallback as
 * onComplete.
 */
internal class RewardedAdContent(context: Context?, casId: String) :
    ScreenAdBase(context, casId, AdFormat.REWARDED) {

    /**
     * The reward is given once per impression, and never for an impression flagged 4 (reward
     * abuse, see ScreenAdBreakHelper): checkAndSetFlag(4) is true in both cases.
     */
    override fun onUserEarnedReward(ad: MediationAd) {
        // A reward from an ad that is no longer the active one is dropped.
        if (this != activeAd) return
        // Without a current impression no reward is given.
        val impression = currentImpression ?: return
        if (impression.checkAndSetFlag(4)) return
        // The app's callback runs on the main thread; a failure in it is only logged.
        CASHandler.main {
            try {
                callback?.onComplete()
            } catch (t: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag: On User Earned Reward" + ThrowableFormatter.format(t, StringBuilder(": "))
                )
            }
        }
    }
}
