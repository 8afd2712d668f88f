/*
 * Watches activity switches while a full-screen ad is showing. When a switch suggests the ad's
 * activity went away without a dismiss callback, it schedules a delayed show failure for that ad.
 * onActivityChanged decides whether to start the timer and with which reason code.
 * startImpressionTimeout posts the timer through CASHandler and keeps the job in
 * ScreenAdBase.impressionTimeoutJob. onImpressionTimeout runs later and reports the failure only
 * if the same ad is still active, and the ad is held through a WeakReference so the pending job
 * does not keep it reachable.
 */
package com.velvovik.internal.content.screen

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import com.velvovik.internal.PackageInfoResolver
import com.velvovik.internal.services.ServiceLocator
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.sdk.base.CASHandler
import java.lang.ref.WeakReference

internal object ScreenAdBreakHelper {

    val isScreenAdShowing: Boolean
        get() = ScreenAdBase.activeAd != null

    @Throws(PackageManager.NameNotFoundException::class)
    fun onActivityChanged(activity: Activity) {
        // Every activity change cancels any pending timeout first, even with no active ad, so each
        // later switch restarts the countdown from zero.
        ScreenAdBase.impressionTimeoutJob?.cancelJob()
        ScreenAdBase.impressionTimeoutJob = null

        val ad = ScreenAdBase.activeAd ?: return
        val impression = ad.currentImpression ?: return
        val activityOfAd = ad.activityClass
        val isSameClass = activity.javaClass == activityOfAd
        val lastClass = ad.lastActivityClass
        // The first switch to a class other than the ad's own only records that class and starts
        // no timer.
        if (lastClass == null) {
            if (!isSameClass) {
                ad.lastActivityClass = activity.javaClass
            }
            return
        }
        // Coming back to the recorded class is ignored.
        if (activity.javaClass == lastClass) return
        if (ad.request.unitConfig?.label == "Core") {
            return
        }
        // Timeout reason: 1 after a launcher activity restart, otherwise 2
        var timeoutReason = 2

        // The restart case holds when the activity's intent has the launcher category and the
        // activity is declared with singleTask launch mode.
        val isRestartReason = if (ServiceLocator.isRestartCheckEnabled()) {
            val intent = activity.intent
            intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && PackageInfoResolver.getActivityInfo(activity, 0)
                .launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
        } else false

        if (isRestartReason) {
            Log.println(Log.WARN, "CAS.AI", ad.logTag + ": " + "Launch single task ${activity.javaClass.name}")
            if (impression.mainAdapter.config
                    .isEnabled("no_reward_abuse_restart")
            ) {
                Log.println(
                    Log.WARN,
                    "CAS.AI",
                    ad.logTag + ": Block user reward for Restart Single task activity abuse"
                )
                // Flag 4 is the flag set when the log above says the user reward is blocked.
                impression.checkAndSetFlag(4)
            }
            timeoutReason = 1
        } else if (!isSameClass) {
            return
        } else if (!impression.mainAdapter.config
                .isEnabled("screenad_break_osaa")
        ) {
            return
        }

        if (impression.flags and 0x10 == 0x10) return
        val timeout = impression.mainAdapter.config
            .getIntParameter("screenad_break_dfc", 1500)
        startImpressionTimeout(timeout, timeoutReason, ad)
    }

    fun startImpressionTimeout(
        timeout: Int,
        reason: Int,
        ad: ScreenAdBase
    ) {
        if (ServiceLocator.isDebugLogEnabled() && CAS.settings.debugMode) {
            val text = if (timeout > 0) "began $timeout ms" else "disabled by remote config"
            Log.println(
                Log.VERBOSE,
                "CAS.AI",
                ad.logTag + ": " + "Impression ad timeout #$reason $text"
            )
        }
        // A zero or negative remote value disables the timer after it has been logged.
        if (timeout <= 0) return
        val weakRef = WeakReference(ad)
        ScreenAdBase.impressionTimeoutJob?.cancelJob()
        ScreenAdBase.impressionTimeoutJob = CASHandler.post(timeout) {
            onImpressionTimeout(weakRef, reason)
        }
    }

    fun onImpressionTimeout(reference: WeakReference<ScreenAdBase>, reason: Int) {
        val ad = reference.get() ?: return
        // The identity check means a timer left over from a replaced ad does nothing.
        if (ad !== ScreenAdBase.activeAd) return
        val content = ad.currentAd ?: return

        // Reason 1 maps to error code 13, while reasons 2 and 3 map to code 0. Any other reason
        // drops the timeout silently.
        val error = when (reason) {
            1 -> AdError(
                13,
                "Ad Activity destroyed due to launcher activity restart"
            )
            2 -> AdError(
                0,
                "Ad Activity was destroyed, but the dismiss callback was not triggered"
            )

            3 -> AdError(
                0,
                "An unhandled error occurred, please check the logs for details"
            )
            else -> return
        }
        ad.onAdFailedToShow(content, error)
    }
}
