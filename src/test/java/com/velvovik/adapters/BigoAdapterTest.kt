/*
 * Drives the Bigo adapter end to end through managers built by Recorder. Load results collect in
 * rec.loads, and show, revenue, reward, close and banner callbacks append to rec.events in the
 * order they arrive. Each test builds its own manager from a settings string and waits with
 * TestKit.await for the asynchronous callbacks. It then compares the recorded strings. The second
 * test lists two units of the same network so that the blank unit's failure can be seen before the
 * real unit serves.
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
class BigoAdapterTest {

    private val rec = Recorder()
    private val events = rec.events
    private val loaded = rec.loads

    private fun manager(settings: String) = rec.build(settings, AdType.Interstitial, AdType.Rewarded, AdType.Banner)

    @Test
    fun loadsAndShowsInterstitialRewardedAndBanner() {
        val manager = manager(TestKit.settingsOf(19, "Bigo", "appid" to "bigo-app",
            "inter_id" to "bigo-inter", "reward_id" to "bigo-reward", "banner_id" to "bigo-banner"))
        manager.loadInterstitial()
        manager.loadRewardedAd()
        // Both loads run at once, so their completion order is not fixed; comparing as a set keeps
        // the check independent of which finishes first.
        TestKit.await("loaded") { loaded.size == 2 }
        assertEquals(setOf("loaded:Interstitial", "loaded:Rewarded"), loaded.toSet())

        manager.showInterstitial(TestKit.activity(), rec.callback)
        TestKit.await("interstitial closed") { "closed" in events }
        assertEquals(listOf("shown:Bigo:bigo-inter", "paid:1.0", "closed"), events)

        // events is shared by the whole test, so it is emptied before each show and the exact-list
        // assertion then sees only that show's callbacks.
        events.clear()
        manager.showRewardedAd(TestKit.activity(), rec.callback)
        TestKit.await("rewarded closed") { "closed" in events }
        assertEquals(listOf("shown:Bigo:bigo-reward", "paid:1.0", "reward", "closed"), events)

        events.clear()
        val view = rec.loadBanner(manager.managerID)
        TestKit.await("banner presented") { events.any { it.startsWith("presented") } }
        // The loaded ad is the banner view's first child, and clicking it is what produces the
        // "clicked" event.
        view.getChildAt(0).performClick()
        TestKit.await("banner clicked") { "clicked" in events }
        assertEquals(listOf("loaded", "presented:Bigo:bigo-banner", "clicked"), events)
        view.destroy()
    }

    @Test
    fun blankUnitFailsWithNoFillAndWaterfallMovesOn() {
        // The blank unit has the higher floor, so the waterfall asks it first.
        val manager = manager("""{"providers":[
            {"id":19,"net":"Bigo","label":"","lvl":0,"settings":"{\"inter_id\":\" \",\"reward_id\":\" \"}"},
            {"id":19,"net":"Bigo","label":"","lvl":0,"settings":"{\"inter_id\":\"bigo-inter\"}"}],
            "oEcpm":[2.0,1.0]}""")
        manager.loadInterstitial()
        manager.loadRewardedAd()
        TestKit.await("loaded") { loaded.size == 2 }
        assertTrue(loaded.toString(), "loaded:Interstitial" in loaded)
        // Only the blank unit has a reward id (a single space), so the rewarded load ends in no
        // fill, while the interstitial falls through to the second unit's real id.
        assertTrue(loaded.toString(), "noload:Rewarded:No fill" in loaded)

        manager.showInterstitial(TestKit.activity(), rec.callback)
        TestKit.await("closed") { "closed" in events }
        assertEquals("shown:Bigo:bigo-inter", events.first())
    }
}
