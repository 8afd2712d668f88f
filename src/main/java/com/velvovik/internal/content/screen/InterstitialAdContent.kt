package com.velvovik.internal.content.screen

import android.content.Context
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.android.CAS

/**
 * The manager's interstitial controller. Interstitials keep the settings' interstitialInterval
 * (seconds) between them: the interval starts when an interstitial closes, or when the app
 * restarts it (restartInterstitialInterval sets ScreenAdBase.intervalStartTime to the current time).
 */
internal class InterstitialAdContent(context: Context?, casId: String) :
    ScreenAdBase(context, casId, AdFormat.INTERSTITIAL) {

    /**
     * Shared by every interstitial controller of the process.
     */
    companion object {
        /** The last page ad content the app set on its manager. */
        @Volatile
        var lastPageAdContent: LastPageAdContent? = null
    }

    /**
     * For example, an interval of 30 seconds and a close 10 seconds ago leave 20000 ms.
     */
    override val remainingLoadDelay: Long
        get() {
            val interval = CAS.settings.interstitialInterval
            // An interval of 0 or less never delays a load.
            if (interval <= 0) return 0L
            // interval * 1000L is computed as Long, so a large interval in seconds cannot overflow
            // Int.
            val left = intervalStartTime.get() + interval * 1000L - System.currentTimeMillis()
            return if (left > 0L) left else 0L
        }

    override fun onAdClosed(ad: MediationAd) {
        // Set before super, so anything reacting to the close already sees the new interval start.
        intervalStartTime.set(System.currentTimeMillis())
        super.onAdClosed(ad)
    }
}
