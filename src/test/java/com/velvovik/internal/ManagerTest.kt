/*
 * Runs the mediation runtime under Robolectric through the public CAS builder and manager calls,
 * and checks what reaches the app. A shared Recorder gathers load events and show callbacks into
 * lists, and the tests assert their exact order. build makes each manager and waits for its init
 * result to name that same manager before a test goes on. Most tests then poll with TestKit.await
 * until a format is ready, show it and wait for closed. Tests that change CAS.settings, targeting
 * or ServiceLocator state put it back in finally blocks, because that state is global and carries
 * into later tests.
 */
package com.velvovik.internal

import android.app.Activity
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.android.CAS
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.velvovik.Recorder
import com.velvovik.TestKit
import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.openrtb.OpenRtbResponder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

/** The core runtime, run as an app would, through the Google stand-in. */
@RunWith(RobolectricTestRunner::class)
class ManagerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val rec = Recorder { it.getIdentifier() }
    /**
     * Show callbacks land in events as entries such as shown:<unit>, paid:<revenue>, reward and
     * closed. Load results land in loaded as loaded:<type>. Tests clear events between steps, so
     * each assertion sees only its own step.
     */
    private val events = rec.events
    private val loaded = rec.loads
    private val callback = rec.callback

    /** Builds a manager of [types] from [settings] on a new id, recording its load events in [loaded]. */
    private fun build(settings: String, vararg types: AdType): MediationManager {
        // Returns only after the recorder's init result names this manager, so the caller's first
        // readiness check runs after init.
        val manager = rec.build(settings, *types)
        assertEquals(manager, rec.awaitInit().manager)
        return manager
    }

    /**
     * Polls the wall clock through TestKit.await, so idle(300) returns once at least 300 ms have
     * passed. It is used where nothing observable marks the end of asynchronous work.
     */
    private fun idle(ms: Long) = (System.currentTimeMillis() + ms).let { end ->
        TestKit.await("time") { System.currentTimeMillis() > end }
    }

    /**
     * Successful shows here end with a closed event, so waiting for it lets the whole callback
     * sequence be asserted at once.
     */
    private fun awaitClosed() = TestKit.await("closed") { "closed" in events }

    /** Settings of Google units, each (label, lvl, floor, settings key, unit id), and [extra] keys. */
    private fun settings(vararg units: List<Any>, extra: String = ""): String {
        // Each unit's settings is a JSON object written as a string inside the provider, hence the
        // escaped quotes around the key and the id.
        val providers = units.joinToString(",") {
            """{"id":0,"net":"AdMob","label":"${it[0]}","lvl":${it[1]},"settings":"{\"${it[3]}\":\"${it[4]}\"}"}"""
        }
        // Example: settings(listOf("", 1, 2.0, "inter_id", "second")) gives
        // {"providers":[{"id":0,"net":"AdMob","label":"","lvl":1,"settings":"{\"inter_id\":\"second\"}"}],"oEcpm":[2.0]}.
        // Floors go into oEcpm in provider order, so index i of one matches index i of the other.
        // extra is pasted right after oEcpm, so it must begin with a comma.
        return """{"providers":[$providers],"oEcpm":[${units.joinToString(",") { "${it[2]}" }}]$extra}"""
    }

    @Test
    fun buildsManagerWithIdTypesAndListener() {
        build(TestKit.settingsOf(0, "AdMob", "inter_id" to "inter-unit"), AdType.Interstitial)
        // With no manager id and no completion listener, build throws. With a listener, the same
        // missing id is reported through InitialConfiguration.error instead.
        assertThrows(RuntimeException::class.java) { CAS.buildManager().build(app) }
        var invalid: InitialConfiguration? = null
        CAS.buildManager().withCompletionListener { invalid = it }.build(app)
        assertEquals("Not registered ID", invalid?.error)
        var demo: InitialConfiguration? = null
        // Test ad mode needs no id: the manager takes the id demo and reports demo mode.
        val manager = CAS.buildManager().withTestAdMode(true).withCompletionListener { demo = it }.build(app)
        TestKit.await("demo init") { demo != null }
        assertEquals("demo", manager.managerID)
        assertTrue(manager.isDemoAdMode())
    }

    @Test
    fun interstitialLoadsShowsAndKeepsItsInterval() {
        val manager = build(TestKit.settingsOf(0, "AdMob", "inter_id" to "inter-unit"), AdType.Interstitial)
        TestKit.await("interstitial loaded") { loaded.isNotEmpty() }
        assertEquals(listOf("loaded:Interstitial"), loaded)
        assertTrue(manager.isInterstitialReady())
        manager.showInterstitial(TestKit.activity(), callback)
        awaitClosed()
        // One show gives exactly these three callbacks, in this order.
        assertEquals(listOf("shown:inter-unit", "paid:2.5", "closed"), events)
        events.clear()
        // The interval is set only after the first show, so it runs from that show on. It is
        // global, hence the reset in finally.
        CAS.settings.interstitialInterval = 30
        try {
            // A second loaded: entry shows that the manager reloaded after the show. Even so,
            // while the interval runs the ad counts as not ready, and a show fails with Ad not
            // available yet.
            TestKit.await("next interstitial loaded") { loaded.count { it.startsWith("loaded:") } == 2 }
            assertFalse(manager.isInterstitialReady())
            manager.showInterstitial(TestKit.activity(), callback)
            assertEquals(listOf("failed:Ad not available yet"), events)
        } finally {
            CAS.settings.interstitialInterval = 0
        }
    }

    @Test
    fun rewardedGivesTheReward() {
        val manager = build(TestKit.settingsOf(0, "AdMob", "reward_id" to "reward-unit"), AdType.Rewarded)
        TestKit.await("rewarded loaded") { manager.isRewardedAdReady() }
        manager.showRewardedAd(TestKit.activity(), callback)
        awaitClosed()
        assertEquals(listOf("shown:reward-unit", "paid:2.5", "reward", "closed"), events)
    }

    @Test
    fun returnToAppShowsSkipsAndStops() {
        val manager = build(TestKit.settingsOf(0, "AdMob", "inter_id" to "return-unit"), AdType.Interstitial)
        TestKit.await("interstitial loaded") { manager.isInterstitialReady() }
        // A close in an earlier test holds return ads back for 10 seconds.
        ServiceLocator.screenAdRegistry.blockUntil = 0
        // A real activity lifecycle lets the runtime see the app leave and come back.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Each round trip pauses and stops the activity, then restarts and resumes it, and waits
        // 300 ms for a return ad. A skipped or disabled return leaves no event to wait for, hence
        // the fixed wait.
        val leaveAndReturn = {
            activity.pause().stop()
            activity.restart().resume()
            idle(300)
        }
        manager.enableAppReturnAds(callback)
        // The skip covers the first round trip, and the second runs with return ads disabled, so
        // neither may record any event.
        manager.skipNextAppReturnAds()
        leaveAndReturn()
        manager.disableAppReturnAds()
        leaveAndReturn()
        assertEquals(listOf<String>(), events)
        // Enabled again with no skip pending, the next return shows the interstitial that loaded
        // earlier.
        manager.enableAppReturnAds(callback)
        leaveAndReturn()
        awaitClosed()
        assertEquals(listOf("shown:return-unit", "paid:2.5", "closed"), events)
    }

    @Test
    fun enabledTypesAndLoadingModes() {
        val units = TestKit.settingsOf(0, "AdMob", "inter_id" to "i", "reward_id" to "r")
        val auto = build(units, AdType.Interstitial)
        assertTrue(auto.isEnabled(AdType.Interstitial))
        assertFalse(auto.isEnabled(AdType.Rewarded))
        TestKit.await("interstitial loads by itself") { auto.isInterstitialReady() }
        // Enabling a type on a running manager starts its loading without any load call.
        auto.setEnabled(AdType.Rewarded, true)
        TestKit.await("rewarded loads once enabled") { auto.isRewardedAdReady() }
        // Disabling drops readiness at once, even though an interstitial had already loaded.
        auto.setEnabled(AdType.Interstitial, false)
        assertFalse(auto.isEnabled(AdType.Interstitial))
        assertFalse(auto.isInterstitialReady())

        // With loadingMode 5, a new manager does not load by itself within a second, shows fail
        // with Ad not ready, and loadInterstitial starts a load. The setting is global, so finally
        // puts back 2.
        CAS.settings.loadingMode = 5
        try {
            val manual = build(units, AdType.Interstitial)
            idle(1000)
            assertFalse(manual.isInterstitialReady())
            manual.showInterstitial(TestKit.activity(), callback)
            // events is still empty because nothing was shown earlier in this test, so the failure
            // is its only entry.
            assertEquals(listOf("failed:Ad not ready"), events)
            manual.loadInterstitial()
            TestKit.await("loaded on request") { manual.isInterstitialReady() }
        } finally {
            CAS.settings.loadingMode = 2
        }
    }

    @Test
    fun waterfallByLevelAndFloorSkipsFailedUnit() {
        // Order: level 1 floor 3 (blank id: no fill), level 1 floor 2, level 0 floor 5.
        val manager = build(settings(
            listOf("", 0, 5.0, "inter_id", "low-level"),
            listOf("", 1, 2.0, "inter_id", "second"),
            listOf("", 1, 3.0, "inter_id", "")
        ), AdType.Interstitial)
        TestKit.await("interstitial loaded") { manager.isInterstitialReady() }
        manager.showInterstitial(TestKit.activity(), callback)
        awaitClosed()
        // Units were listed out of order, so this shows sorting by level, then floor. The blank-id
        // unit tried first fails, and second is shown.
        assertEquals("shown:second", events[0])
        // Unit 0 of the first handler is the failed level 1, floor 3 unit. A request start time
        // later than now means it is held back before it is asked again.
        val failed = ServiceLocator.getOrCreateAdapter(null, manager.managerID)!!
            .getAdLoader(com.velvovik.sdk.AdFormat.INTERSTITIAL)!!.handlers[0].getUnit(0)
        assertTrue("failed unit penalised", failed.request.startTime > System.currentTimeMillis())
    }

    @Test
    fun coreUnitLoadsByItsOwnNetworkAlone() {
        // Both units serve interstitials; the waterfall would take the level 1 unit first.
        val manager = build(settings(
            listOf("Core", 0, 1.0, "inter_id", "core-unit"),
            listOf("", 1, 1.0, "inter_id", "waterfall-unit"),
            extra = ""","formatShares":[[],[1,1]]"""
        ), AdType.Interstitial)
        TestKit.await("interstitial loaded") { manager.isInterstitialReady() }
        manager.showInterstitial(TestKit.activity(), callback)
        awaitClosed()
        // The Core-labelled level 0 unit is served ahead of the level 1 unit, so its label takes
        // it out of the level order.
        assertEquals("shown:core-unit", events[0])

        // A Core unit with no interstitial id fails alone: the waterfall serves its first unit.
        events.clear()
        // Floors pair with providers by position: Core 1.0, g-wf-l1 3.0, Bigo 2.0. The Core unit
        // has only a reward_id, so its interstitial fails. Of the other two, level decides first,
        // so g-wf-l1 at level 1 goes ahead of the level 0 Bigo unit despite their floors.
        val failedCore = build("""{"providers":[
            {"id":0,"net":"AdMob","label":"Core","lvl":0,"settings":"{\"reward_id\":\"core-reward\"}"},
            {"id":0,"net":"AdMob","label":"","lvl":1,"settings":"{\"inter_id\":\"g-wf-l1\"}"},
            {"id":19,"net":"Bigo","label":"","lvl":0,"settings":"{\"appid\":\"bigo-app\",\"inter_id\":\"bigo-wf-l0\"}"}],
            "oEcpm":[1.0,3.0,2.0],"formatShares":[[],[1,1,1]]}""", AdType.Interstitial)
        TestKit.await("interstitial loaded") { failedCore.isInterstitialReady() }
        failedCore.showInterstitial(TestKit.activity(), callback)
        awaitClosed()
        assertEquals("shown:g-wf-l1", events[0])
    }

    @Test
    fun globalSettingsReachTheAdapters() {
        val manager = build(TestKit.settingsOf(0, "AdMob", "inter_id" to "inter-unit"), AdType.Interstitial)
        TestKit.await("interstitial loaded") { manager.isInterstitialReady() }
        // Index 0 matches the provider id 0 given to AdMob in the settings. The adapter's init
        // request holds the privacy state checked below.
        val google = AdapterInfo.adapters[0]!!.adapter!!
        // MobileAds keeps the mute flag in a private static field, so it is read by reflection
        // with a null receiver.
        val muted = MobileAds::class.java.getDeclaredField("appMuted").apply { isAccessible = true }
        val settings = CAS.settings
        try {
            settings.mutedAdSounds = true
            // The test polls because the setting is not required to reach MobileAds at once.
            TestKit.await("muted") { muted.getBoolean(null) }
            // Together these three values must show up as hasConsent(0) false, a US sale opt-out,
            // COPPA and the child-directed tag.
            settings.setUserConsent(2)
            settings.setCcpaStatus(1)
            settings.setTaggedAudience(1)
            TestKit.await("child directed") {
                MobileAds.getRequestConfiguration().tagForChildDirectedTreatment ==
                        RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE
            }
            val privacy = google.initRequest.privacy
            assertEquals(false, privacy.hasConsent(0))
            assertEquals(true, privacy.isOptOutSaleUS)
            assertEquals(true, privacy.isAppliesCOPPA)
            settings.debugMode = true
            // Cleared first so that only logs from the load below are searched. With debugMode on,
            // a load request logs at DEBUG under CAS.AI.
            ShadowLog.clear()
            manager.loadInterstitial()
            assertTrue(ShadowLog.getLogsForTag("CAS.AI").any { it.type == Log.DEBUG && it.msg.startsWith("Interstitial: Ad load requested") })

            // The app's targeting reaches the bid request of the exchange; the advertising id does
            // not, as the audience is children.
            ServiceLocator.deviceTargeting.advertisingId = "ad-id"
            // Age 30 must come back as a birth year 30 before the current one. Female must come
            // back as F, and the keyword set as the app keywords string.
            CAS.targetingOptions.apply { gender = TargetingOptions.GENDER_FEMALE; age = 30; keywords = setOf("puzzle") }
            // use closes the responder even when an assertion fails.
            OpenRtbResponder().use { responder ->
                responder.price("exchange", -1.0)
                // Only the bid request matters, so the manager built on the responder's endpoint
                // is not kept.
                build(TestKit.settingsOf(8, "Exchange", "inter_id" to "ex", "endpoint" to responder.endpoint("exchange")), AdType.Interstitial)
                TestKit.await("bid request") { responder.request("exchange") != null }
                val user = responder.request("exchange").getJSONObject("user")
                assertEquals("F", user.getString("gender"))
                assertEquals(Calendar.getInstance()[Calendar.YEAR] - 30, user.getInt("yob"))
                assertEquals("puzzle", responder.request("exchange").getJSONObject("app").getString("keywords"))
                assertNotEquals("ad-id", user.getString("id"))
            }
        } finally {
            // Restores each global changed above, so later tests start unmuted, with no targeting
            // or advertising id, with consent, CCPA and audience back at 0, and with debug logging
            // off.
            CAS.targetingOptions.apply { gender = 0; age = 0; keywords = null }
            ServiceLocator.deviceTargeting.advertisingId = null
            settings.mutedAdSounds = false
            settings.setUserConsent(0)
            settings.setCcpaStatus(0)
            settings.setTaggedAudience(0)
            settings.debugMode = false
        }
    }

    @Test
    fun lastPageAdContentNeedsADestination() {
        val manager = build(TestKit.settingsOf(0, "AdMob", "inter_id" to "inter-unit"), AdType.Interstitial)
        val content = LastPageAdContent("https://example.com/page")
        manager.lastPageAdContent = content
        assertEquals(content, manager.lastPageAdContent)
        ShadowLog.clear()
        // An empty destination is refused. The property becomes null rather than keeping the
        // earlier content, and an error is logged under CAS.AI.
        manager.lastPageAdContent = LastPageAdContent("")
        assertNull(manager.lastPageAdContent)
        assertTrue(ShadowLog.getLogsForTag("CAS.AI").any {
            it.type == Log.ERROR && it.msg.contains("Last Page Ad should always have a non-empty destination URL")
        })
    }
}
