/*
 * Declares the callbacks an app gets for a screen ad's load, show, click and dismiss events.
 */
package com.velvovik.sdk.screen

import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

/** Events of one screen ad (interstitial, rewarded, app open). */
interface ScreenAdContentCallback {
    fun onAdLoaded(ad: AdContentInfo)
    /**
     * Both failure callbacks pass the format and an error, not the ad's info.
     */
    fun onAdFailedToLoad(format: AdFormat, error: AdError)
    fun onAdFailedToShow(format: AdFormat, error: AdError)
    fun onAdShowed(ad: AdContentInfo)
    fun onAdClicked(ad: AdContentInfo)
    fun onAdDismissed(ad: AdContentInfo)
}
