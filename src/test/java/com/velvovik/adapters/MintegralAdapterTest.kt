/*
 * Drives Mintegral units through managers and the banner view, and each test supplies only the
 * unit keys that mintegral() wraps into a provider entry. Readiness is polled on the manager
 * itself, since no load call is made, and shows and banner clicks are checked against the ordered
 * event list. The waterfall test first shows an AdMob ad that stands behind a blank unit. It then
 * builds a second manager holding the blank unit alone to read the no-fill error.
 */
package com.velvovik.adapters

import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.velvovik.Recorder
import com.velvovik.TestKit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Mintegral units (source 23) loaded and shown through the manager and the banner view. */
@RunWith(RobolectricTestRunner::class)
class MintegralAdapterTest {

    private val rec = Recorder()
    private val events = rec.events
    private val callback = rec.callback

    /** A Mintegral provider whose settings hold the app id and key and [units]. */
    private fun mintegral(units: String, lvl: Int = 0) =
        """{"id":23,"net":"Mintegral","label":"","lvl":$lvl,"settings":"{\"appid\":\"app-1\",\"appkey\":\"key-1\",$units}"}"""

    private fun build(settings: String, vararg types: AdType) = rec.build(settings, *types)

    @Test
    fun interstitialAndRewardedLoadAndShow() {
        // The quotes are backslash-escaped because these keys end up inside the settings value,
        // which is itself a JSON string within the provider object.
        val units = """\"inter_unit\":\"mb-inter\",\"reward_unit\":\"mb-reward\""""
        val manager = build("""{"providers":[${mintegral(units)}],"oEcpm":[1.5]}""",
            AdType.Interstitial, AdType.Rewarded)
        // No load is requested explicitly; building the manager starts loading both formats, so
        // the test only waits until both are ready.
        TestKit.await("loaded") { manager.isInterstitialReady() && manager.isRewardedAdReady() }
        manager.showInterstitial(TestKit.activity(), callback)
        TestKit.await("closed") { "closed" in events }
        // The default Recorder label is network and unit id; the paid value 1.5 equals the
        // provider's single oEcpm entry of 1.5.
        assertEquals(listOf("shown:Mintegral:mb-inter", "paid:1.5", "closed"), events)
        // Cleared so the rewarded assertion lists only the rewarded show's events.
        events.clear()
        manager.showRewardedAd(TestKit.activity(), callback)
        TestKit.await("closed") { "closed" in events }
        assertEquals(listOf("shown:Mintegral:mb-reward", "paid:1.5", "reward", "closed"), events)
    }

    @Test
    fun blankUnitFailsWithNoFillAndWaterfallMovesOn() {
        val blank = mintegral("""\"inter_unit\":\" \"""", lvl = 1)
        val google = """{"id":0,"net":"AdMob","label":"","lvl":0,"settings":"{\"inter_id\":\"g-inter\"}"}"""
        // The blank unit at level 1 with oEcpm 3.0 is listed ahead of the AdMob unit at 1.0, so
        // its failure moves the waterfall on to AdMob.
        val manager = build("""{"providers":[$blank,$google],"oEcpm":[3.0,1.0]}""", AdType.Interstitial)
        TestKit.await("loaded") { manager.isInterstitialReady() }
        manager.showInterstitial(TestKit.activity(), callback)
        TestKit.await("closed") { "closed" in events }
        // Only the first event is checked, since it alone names the unit that served.
        assertEquals("shown:Google:g-inter", events[0])

        // This manager is not kept: with the blank unit as its only provider, its sole outcome is
        // a failed load recorded in rec.loads.
        build("""{"providers":[$blank],"oEcpm":[3.0]}""", AdType.Interstitial)
        // rec.loads also holds the first manager's successful load, so the failure is found by its
        // prefix rather than by position.
        TestKit.await("failed") { rec.loads.any { it.startsWith("noload:") } }
        // The expected text is built from AdError.NO_FILL, so the test follows whatever message
        // that error carries.
        assertEquals("noload:Interstitial:${AdError.NO_FILL.message}", rec.loads.first { it.startsWith("noload:") })
    }

    @Test
    fun bannerLoadsAndPresentsThroughTheBannerView() {
        val manager = build("""{"providers":[${mintegral("""\"banner_unit\":\"mb-banner\"""")}],"oEcpm":[2.0]}""", AdType.Banner)
        val view = rec.loadBanner(manager.managerID)
        TestKit.await("presented") { events.any { it.startsWith("presented") } }
        // Checked before the click, so the list holds just the load and the presentation.
        assertEquals(listOf("loaded", "presented:Mintegral:mb-banner"), events)
        view.getChildAt(0).performClick()
        TestKit.await("clicked") { "clicked" in events }
        view.destroy()
    }
}
