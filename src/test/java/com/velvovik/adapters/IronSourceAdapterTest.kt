/*
 * Runs the IronSource adapter through managers whose Recorder label carries network and CPM into
 * each shown and presented event. One test loads and shows both full-screen formats in turn
 * without clearing events. One test checks that a blank unit reports no fill when alone and is
 * passed over in a mixed waterfall. One test takes a banner through load, presentation and click.
 */
package com.velvovik.adapters

import com.cleversolutions.ads.AdType
import com.velvovik.Recorder
import com.velvovik.TestKit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceAdapterTest {

    /**
     * The label joins network and CPM, so for example IronSource at cpm 2.5 becomes
     * "IronSource:2.5", the text the assertions below match after "shown:" and "presented:".
     */
    private val rec = Recorder { "${it.getNetwork()}:${it.cpm}" }
    private val events = rec.events
    private val loads = rec.loads

    @Test
    fun loadsAndShowsInterstitialAndRewarded() {
        val manager = rec.build(TestKit.settingsOf(14, "IronSource", "appid" to "app-key",
            "inter_id" to "inter-unit", "reward_id" to "reward-unit"), AdType.Interstitial, AdType.Rewarded)
        manager.loadInterstitial()
        manager.loadRewardedAd()
        TestKit.await("both loaded") { "loaded:Interstitial" in loads && "loaded:Rewarded" in loads }

        manager.showInterstitial(TestKit.activity(), rec.callback)
        TestKit.await("interstitial closed") { "closed" in events }
        manager.showRewardedAd(TestKit.activity(), rec.callback)
        // events is never cleared between the two shows, so the second close is detected by
        // counting two "closed" entries rather than by presence alone.
        TestKit.await("rewarded closed") { events.count { it == "closed" } == 2 }
        // Revenue 0.0025 per impression in the ad info is a CPM of 2.5.
        assertEquals(events.toString(), 2, events.count { it == "shown:IronSource:2.5" })
        assertEquals(events.toString(), 2, events.count { it == "paid:2.5" })
        // Only the rewarded show grants a reward, so exactly one "reward" entry is expected across
        // both shows.
        assertEquals(events.toString(), 1, events.count { it == "reward" })
    }

    @Test
    fun blankUnitFailsWithNoFillAndWaterfallMovesOn() {
        val alone = rec.build(TestKit.settingsOf(14, "IronSource", "appid" to "app-key", "inter_id" to " "), AdType.Interstitial)
        alone.loadInterstitial()
        TestKit.await("load failed") { loads.any { it.startsWith("noload:") } }
        // With its only unit blank, the manager has nothing else to try, so the load ends in
        // exactly one no-fill failure.
        assertEquals(listOf("noload:Interstitial:No fill"), loads)

        // loads is shared with the first manager, so it is emptied before the second manager's
        // results are awaited.
        loads.clear()
        val units = """{"id":14,"net":"IronSource","label":"","lvl":1,"settings":"{\"appid\":\"app-key\",\"inter_id\":\" \"}"},""" +
            """{"id":0,"net":"AdMob","label":"","lvl":0,"settings":"{\"inter_id\":\"inter-unit\"}"}"""
        // The blank IronSource unit is listed first with the higher oEcpm value, 2.0 against 1.0,
        // so it is asked before the AdMob unit.
        val manager = rec.build("""{"providers":[$units],"oEcpm":[2.0,1.0]}""", AdType.Interstitial)
        manager.loadInterstitial()
        TestKit.await("loaded") { loads.isNotEmpty() }
        manager.showInterstitial(TestKit.activity(), rec.callback)
        TestKit.await("closed") { "closed" in events }
        // The AdMob unit's ad reports its network as Google, so the check matches that prefix and
        // ignores the CPM part.
        assertTrue(events.toString(), events.any { it.startsWith("shown:Google:") })
    }

    @Test
    fun bannerLoadsPresentsAndReportsClicks() {
        val manager = rec.build(TestKit.settingsOf(14, "IronSource", "appid" to "app-key", "banner_id" to "banner-unit"), AdType.Banner)
        val view = rec.loadBanner(manager.managerID)
        TestKit.await("presented") { events.any { it.startsWith("presented") } }
        view.getChildAt(0).performClick()
        TestKit.await("clicked") { "clicked" in events }
        // The banner records load, then presentation, then click, and no paid entry appears in
        // this list.
        assertEquals(listOf("loaded", "presented:IronSource:2.5", "clicked"), events)
    }
}
