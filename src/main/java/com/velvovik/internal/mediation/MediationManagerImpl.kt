/*
 * Implements the mediation manager for one manager id by delegating to an interstitial controller
 * and a rewarded controller that share one load event. An integer bitmask of enabled ad types
 * drives setEnabled, which activates, or deactivates and destroys, the matching controller. Show
 * calls store the callback on the controller before showing. Return-to-app and last-page settings
 * live in shared state (ServiceLocator and a static on InterstitialAdContent), so they reach
 * beyond this instance.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import android.util.Log
import com.velvovik.internal.content.screen.InterstitialAdContent
import com.velvovik.internal.content.screen.RewardedAdContent
import com.velvovik.internal.content.screen.ScreenAdBreakHelper
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.base.CASEvent
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

internal class MediationManagerImpl(
    override val managerID: String,
    private var enabledTypes: Int
) : MediationManager {

    private val interstitialController = InterstitialAdContent(null, managerID)
    private val rewardedController = RewardedAdContent(null, managerID)
    private val adLoadEvent = CASEvent<AdLoadCallback>()

    override val onAdLoadEvent: CASEvent<AdLoadCallback>
        get() = adLoadEvent

    init {
        // Both controllers publish loads through the same CASEvent, so listeners on onAdLoadEvent
        // hear both formats.
        interstitialController.loadEvent = onAdLoadEvent
        rewardedController.loadEvent = onAdLoadEvent
    }

    override fun isDemoAdMode(): Boolean {
        return ServiceLocator.isTestMode
    }

    override fun isEnabled(type: AdType): Boolean {
        val flag = type.toFlag()
        // True only when every bit of the type's flag is set in the mask.
        return enabledTypes and flag == flag
    }

    override fun isFullscreenAdVisible(): Boolean {
        return ScreenAdBreakHelper.isScreenAdShowing
    }

    override fun isInterstitialReady(): Boolean {
        return interstitialController.isReady()
    }

    override fun isRewardedAdReady(): Boolean {
        return rewardedController.isReady()
    }

    override fun loadInterstitial() {
        interstitialController.loadAd(null)
    }

    override fun loadRewardedAd() {
        rewardedController.loadAd(null)
    }

    override fun setEnabled(type: AdType, enabled: Boolean) {
        val flag = type.toFlag()
        // Bits 2 and 4 select the interstitial and rewarded controllers below; other bits only
        // change the mask.
        enabledTypes = if (enabled) enabledTypes or flag
        else enabledTypes and flag.inv()

        if (enabled) {
            if ((flag and 2) == 2) {
                // Enabling leaves the controller inactive when loadingMode is 5.
                interstitialController.isActive = CAS.settings.loadingMode != 5
            }
            if ((flag and 4) == 4) {
                rewardedController.isActive = CAS.settings.loadingMode != 5
            }
        } else {
            if ((flag and 2) == 2) {
                // Disabling both deactivates and destroys the controller; enabling again only sets
                // isActive.
                interstitialController.isActive = false
                interstitialController.destroy()
            }
            if ((flag and 4) == 4) {
                rewardedController.isActive = false
                rewardedController.destroy()
            }
        }
    }

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        // The callback stays on the controller after this show until it is replaced, and passing
        // null clears it.
        interstitialController.callback = callback
        interstitialController.showAd(activity)
    }

    override fun showRewardedAd(activity: Activity, callback: AdCallback?) {
        rewardedController.callback = callback
        rewardedController.showAd(activity)
    }

    override fun disableAppReturnAds() {
        // Only stops auto-show; the callback set by enableAppReturnAds stays on the controller.
        interstitialController.isAutoShowEnabled = false
    }

    override fun enableAppReturnAds(callback: AdCallback) {
        interstitialController.adCallback = callback
        interstitialController.isAutoShowEnabled = true
    }

    override fun skipNextAppReturnAds() {
        // The skip flag lives in ServiceLocator rather than on this manager, so it is shared by
        // all managers.
        ServiceLocator.returnState.skipNext = true
        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "Return to app Ad: The next ad will be skip")
        }
    }

    override var lastPageAdContent: LastPageAdContent?
        get() = InterstitialAdContent.lastPageAdContent
        set(value) {
            // An empty destinationURL logs an error and stores null, which also clears any content
            // set earlier; passing null clears it as well.
            InterstitialAdContent.lastPageAdContent = value?.takeIf {
                if (!it.destinationURL.isEmpty()) return@takeIf true
                Log.println(
                    Log.ERROR, "CAS.AI",
                    ServiceLocator.logTag + ": Last Page Ad should always have a non-empty destination URL. "
                            + "Please fill ad fields and try again to apply the content."
                )
                false
            }
        }
}
