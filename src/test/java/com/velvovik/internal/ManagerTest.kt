package com.velvovik.internal

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.android.CAS
import com.velvovik.TestKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ManagerTest {

    private val events = ArrayList<String>()

    private val callback = object : AdPaidCallback {
        override fun onShown(ad: AdStatusHandler) { events += "shown" }
        override fun onShowFailed(message: String) { events += "failed:$message" }
        override fun onClicked() { events += "clicked" }
        override fun onClosed() { events += "closed" }
        override fun onComplete() { events += "reward" }
        override fun onAdRevenuePaid(ad: AdStatusHandler) { events += "paid:${ad.cpm}" }
    }

    @Test
    fun buildsManagerAndReportsConfiguration() {
        TestKit.writeSettings(TestKit.settingsOf(0, "AdMob", "inter_id" to "inter-unit"))
        var config: InitialConfiguration? = null
        val manager = CAS.buildManager().withCasId(TestKit.newCasId())
            .withAdTypes(AdType.Interstitial)
            .withCompletionListener { config = it }
            .build(RuntimeEnvironment.getApplication())
        TestKit.await("init") { config != null }
        assertNull(config!!.error)
        assertEquals(manager, config!!.manager)
    }

    @Test
    fun loadsAndShowsInterstitial() {
        TestKit.writeSettings(TestKit.settingsOf(0, "AdMob", "inter_id" to "inter-unit"))
        val loaded = ArrayList<AdType>()
        val manager = CAS.buildManager().withCasId(TestKit.newCasId())
            .withAdTypes(AdType.Interstitial)
            .build(RuntimeEnvironment.getApplication())
        manager.onAdLoadEvent.add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) { loaded += type }
            override fun onAdFailedToLoad(type: AdType, error: String) {}
        })
        manager.loadInterstitial()
        TestKit.await("interstitial loaded") { loaded.isNotEmpty() }
        assertEquals(listOf(AdType.Interstitial), loaded)
        assertTrue(manager.isInterstitialReady())
        manager.showInterstitial(TestKit.activity(), callback)
        TestKit.await("closed") { "closed" in events }
        assertTrue(events.toString(), events.containsAll(listOf("shown", "closed")))
        assertTrue(events.toString(), events.any { it.startsWith("paid:") })
        assertFalse(manager.isInterstitialReady())
    }
}
