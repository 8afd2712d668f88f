package com.velvovik.adapters

import android.app.Activity
import com.applovin.impl.sdk.k
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import com.velvovik.Recorder
import com.velvovik.TestKit
import com.velvovik.adapters.applovin.core.AdLoadReporter
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.internal.mediation.AdapterInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** AppLovin units (source 5), MAX and zone, loaded and shown through the manager and the banner view. */
@RunWith(RobolectricTestRunner::class)
class AppLovinAdapterTest {

    /**
     * 86 characters, the app id length that init accepts. Other lengths fail init, as
     * invalidAppIdCoppaAndPlacementsFail checks.
     */
    private val key = "k".repeat(86)
    private val rec = Recorder()
    private val events = rec.events
    private val callback = rec.callback
    private lateinit var activity: Activity

    /** The adapter keeps its init state, so each test starts from a new one. */
    @Before
    fun newAdapter() {
        // Index 5 is the AppLovin source id.
        AdapterInfo.adapters[5]!!.adapter = null
    }

    private fun appLovin(label: String, units: String, lvl: Int = 0) =
        """{"id":5,"net":"AppLovin","label":"$label","lvl":$lvl,"settings":"{$units}"}"""

    private fun units(vararg ids: Pair<String, String>) = ids.joinToString(",") { "\\\"${it.first}\\\":\\\"${it.second}\\\"" }

    /** The app builds the manager in its activity, which MAX mode initialises with. */
    private fun build(providers: String, extra: String, vararg types: AdType): MediationManager {
        activity = TestKit.activity()
        // The manager gets the activity as its context, not the application.
        return rec.build("""{"providers":[$providers],"oEcpm":[1.0,1.0]$extra}""", *types, context = activity)
    }

    /** Shows the interstitial, the rewarded ad and a banner view, and returns what the app saw. */
    private fun showAll(manager: MediationManager): List<String> {
        TestKit.await("loaded") { manager.isInterstitialReady() && manager.isRewardedAdReady() }
        manager.showInterstitial(activity, callback)
        TestKit.await("closed") { "closed" in events }
        manager.showRewardedAd(activity, callback)
        TestKit.await("closed") { events.count { it == "closed" } == 2 }
        val bannerActivity = TestKit.activity()
        val view = CASBannerView(bannerActivity)
        view.adListener = rec.viewListener
        bannerActivity.setContentView(view)
        view.load()
        // Either outcome ends the wait, so a failed banner appears in the returned list as
        // "failed:" and does not show up as a timeout.
        TestKit.await("presented") { events.any { it.startsWith("presented") || it.startsWith("failed") } }
        view.destroy()
        return events
    }

    @Test
    fun maxUnitsLoadAndShowInMaxMode() {
        // Two Core units: the placements of both are configured.
        val ids = units("inter_id" to "inter-placement1", "banner_id" to "bannr-placement1")
        // A global setting, reset in finally so that later tests start unmuted.
        CAS.settings.mutedAdSounds = true
        try {
            val manager = build(appLovin("Core", ids) + "," + appLovin("Core", units("reward_id" to "rewrd-placement1")),
                ""","formatShares":[[1,0],[1,0],[0,1]],"accountId":"$key"""",
                AdType.Interstitial, AdType.Rewarded, AdType.Banner)
            // The paid value here is 2.5, not the 1.0 oEcpm, while the zone test below pays the
            // oEcpm.
            assertEquals(listOf(
                "shown:AppLovin:inter-placement1", "paid:2.5", "closed",
                "shown:AppLovin:rewrd-placement1", "paid:2.5", "reward", "closed",
                "loaded", "presented:AppLovin:bannr-placement1"), showAll(manager))
            // Checks that mutedAdSounds reached the AppLovin SDK's settings.
            assertTrue(AdLoadReporter.getSdk()!!.settings.isMuted)
            // Without override_package the manager id overrides the SDK's package name.
            assertEquals(manager.managerID, k::class.java.getDeclaredField("j").apply { isAccessible = true }.get(null))
        } finally {
            CAS.settings.mutedAdSounds = false
        }
    }

    @Test
    fun zoneUnitsLoadAndShowInTheWaterfall() {
        val ids = units("inter_id" to "zone-inter", "reward_id" to "zone-reward", "banner_id" to "zone-banner")
        val manager = build(appLovin("", ids), ""","accountId":"$key"""",
            AdType.Interstitial, AdType.Rewarded, AdType.Banner)
        // Paid 1.0 matches the oEcpm set for the zone unit.
        assertEquals(listOf(
            "shown:AppLovin:zone-inter", "paid:1.0", "closed",
            "shown:AppLovin:zone-reward", "paid:1.0", "reward", "closed",
            "loaded", "presented:AppLovin:zone-banner"), showAll(manager))
    }

    /** Builds an AppLovin zone unit with a Google unit after it, shows and returns the network shown. */
    private fun shownAfterAppLovin(accountId: String): String {
        events.clear()
        val google = """{"id":0,"net":"AdMob","label":"","lvl":1,"settings":"{\"inter_id\":\"g-inter\"}"}"""
        val manager = build(appLovin("", units("inter_id" to "zone-inter")) + ",$google",
            ""","accountId":"$accountId"""", AdType.Interstitial)
        TestKit.await("loaded") { manager.isInterstitialReady() }
        manager.showInterstitial(activity, callback)
        TestKit.await("closed") { "closed" in events }
        // Only the first event, the shown one, names the network and unit.
        return events[0]
    }

    @Test
    fun invalidAppIdCoppaAndPlacementsFail() {
        // An app id of another length fails init and the waterfall goes on to the next unit.
        assertEquals("shown:Google:g-inter", shownAfterAppLovin("short-key"))

        // COPPA blocks init, so the waterfall goes on as well.
        newAdapter()
        // Reset to 0 in finally so that later tests are not tagged.
        CAS.settings.setTaggedAudience(1)
        try {
            assertEquals("shown:Google:g-inter", shownAfterAppLovin(key))
        } finally {
            CAS.settings.setTaggedAudience(0)
        }

        // A placement id that isn't 16 characters, or isn't configured, fails the request.
        for ((ids, reason) in listOf(units("inter_id" to "short") to "must be 16 chars long",
                units("inter_zoneID" to "inter-placement1") to "is not configured")) {
            // A fresh adapter each round, so the previous round's init state does not carry over.
            newAdapter()
            rec.loads.clear()
            build(appLovin("Core", ids), ""","formatShares":[[0],[1]],"accountId":"$key"""", AdType.Interstitial)
            // Matched by the message's end, so the text before the reason is not checked.
            TestKit.await("failed: $reason") { rec.loads.any { it.startsWith("noload:") && it.endsWith(reason) } }
        }
    }

    private inline fun <reified T> stub(vararg answers: Pair<String, Any>): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ -> answers.toMap()[method.name] } as T

    @Test
    fun waterfallAdapterClassNamesTheNetwork() {
        fun networkOf(className: String) = stub<MaxAd>("getWaterfall" to stub<MaxAdWaterfallInfo>("getNetworkResponses" to listOf(
            stub<MaxNetworkResponseInfo>("getAdLoadState" to MaxNetworkResponseInfo.AdLoadState.AD_LOADED,
                "getMediatedNetwork" to stub<MaxMediatedNetworkInfo>("getAdapterClassName" to className))))).getNetworkId()
        // The Google adapter class name maps to source 0.
        assertEquals(0, networkOf("com.applovin.mediation.adapters.GoogleMediationAdapter"))
        // A class name without the adapter suffix names no network: AppLovin's own id.
        assertEquals(5, networkOf("com.example.Short"))
    }
}
