package com.velvovik.internal.services

import android.app.Activity
import android.util.Log
import com.velvovik.internal.content.screen.ScreenAdBase
import com.cleversolutions.ads.android.CAS

/**
 * The screen ads with auto show enabled: when the app returns from the background the last one
 * enabled is shown, to the callback the app gave for return-to-app ads.
 */
internal class ScreenAdRegistry {

    /** No return-to-app show starts before this time in milliseconds. */
    @Volatile
    var blockUntil = 0L

    /**
     * Kept in the order ads were enabled. Enabling an ad already in the list does not move it to
     * the end.
     */
    private val screenAds = ArrayList<ScreenAdBase>()

    fun updateScreenAd(ad: ScreenAdBase, enable: Boolean) {
        synchronized(screenAds) {
            if (enable) {
                if (!screenAds.contains(ad)) screenAds.add(ad)
            } else {
                screenAds.remove(ad)
            }
        }
    }

    /** Called for each activity that comes to the front; [isAppReturn] when the app came back. */
    fun onActivityChanged(activity: Activity, isAppReturn: Boolean) {
        if (!isAppReturn) return
        // The ad is picked under the lock and shown outside it, so showAd runs without the lock
        // held.
        val ad = synchronized(screenAds) { screenAds.lastOrNull() } ?: return
        val returnState = ServiceLocator.returnState
        // The skip is used only when there is an ad to show. A return with no enabled ad leaves it
        // set.
        if (returnState.skipNext) {
            returnState.skipNext = false
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "Return to app Ad: Skipped once")
            }
            return
        }
        // The skip is checked before the time block, so a skipped return clears the flag even
        // while blocked.
        if (System.currentTimeMillis() < blockUntil) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "Return to app Ad: Skipped after a recent ad")
            }
            return
        }
        // Never shows over another screen ad that is active.
        if (ScreenAdBase.activeAd != null) return
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "Return to app Ad: Show ${ad.logTag}")
        }
        // Events of this show go to the callback the app gave for return-to-app ads.
        ad.callback = ad.adCallback
        ad.showAd(activity)
    }
}
