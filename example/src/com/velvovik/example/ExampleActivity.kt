/*
 * Sets up one ad manager for interstitial and rewarded ads with manual loading, then runs them as
 * a chain. It asks for an interstitial and shows it as soon as the load event arrives. When the
 * interstitial closes, it asks for a rewarded ad, shows that when it loads, and sets finished when
 * it closes. Every event is printed with its ad type. The load handler is added to onAdLoadEvent
 * before the first loadInterstitial call, so it is in place when that load reports.
 */
package com.velvovik.example

import android.app.Activity
import android.os.Bundle
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

/**
 * What an app writes: build the manager (its units come from res/raw/cas_settings.json), then
 * load and show an interstitial and, after it closes, a rewarded ad, printing each callback.
 */
class ExampleActivity : Activity() {

    lateinit var manager: MediationManager
    /**
     * Becomes true only in onClosed for a non-interstitial ad; ExampleRun polls it to learn that
     * the whole chain has ended.
     */
    var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CAS.settings.loadingMode = 5 // manual: ads load only when asked
        manager = CAS.buildManager()
            .withManagerId("com.velvovik.example")
            .withAdTypes(AdType.Interstitial, AdType.Rewarded)
            .withCompletionListener { print("Initialized, error: ${it.error}") }
            .build(this)
        manager.onAdLoadEvent.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {
                print("$type loaded")
                // Only Interstitial and Rewarded are enabled, so any type that is not Interstitial
                // goes to showRewardedAd.
                if (type == AdType.Interstitial) manager.showInterstitial(this@ExampleActivity, callback(type))
                else manager.showRewardedAd(this@ExampleActivity, callback(type))
            }

            // A failed load is only printed, so the chain stops there and finished stays false.
            override fun onAdFailedToLoad(type: AdType, error: String) = print("$type failed to load: $error")
        })
        manager.loadInterstitial()
    }

    /**
     * Each show gets a fresh callback that captures its type, so onClosed knows which step comes
     * next.
     */
    private fun callback(type: AdType) = object : AdCallback {
        override fun onShown(ad: AdStatusHandler) = print("$type shown: ${ad.getNetwork()} ${ad.getIdentifier()}")
        override fun onShowFailed(message: String) = print("$type show failed: $message")
        override fun onClicked() = print("$type clicked")
        override fun onComplete() = print("$type reward earned")
        override fun onClosed() {
            print("$type closed")
            if (type == AdType.Interstitial) manager.loadRewardedAd() else finished = true
        }
    }

    private fun print(message: String) = println("[example] $message")
}
