/*
 * Checks a Pangle banner through the banner view. A real unit id presents and reports a click, and
 * a blank id reports a no-fill failure and leaves the view empty. loadBanner builds a fresh
 * banner-only manager on each call.
 */
package com.velvovik.adapters

import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CASBannerView
import com.velvovik.Recorder
import com.velvovik.TestKit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PangleAdapterTest {

    private val rec = Recorder()
    private val events = rec.events

    /** Loads a banner view of a manager whose only unit is a Pangle banner [unitId]. */
    private fun loadBanner(unitId: String): CASBannerView = rec.loadBanner(rec.build(
        TestKit.settingsOf(24, "Pangle", "appid" to "pangle-app", "banner_id" to unitId), AdType.Banner).managerID)

    @Test
    fun bannerLoadsAndShowsInBannerView() {
        val view = loadBanner("pangle-banner")
        TestKit.await("presented") { events.any { it.startsWith("presented") } }
        view.getChildAt(0).performClick()
        TestKit.await("clicked") { "clicked" in events }
        assertEquals(listOf("loaded", "presented:Pangle:pangle-banner", "clicked"), events)
        view.destroy()
    }

    @Test
    fun blankBannerUnitFailsWithNoFill() {
        // A single space serves as the blank id; with no other unit, the view's listener receives
        // the failure code instead of a load.
        val view = loadBanner(" ")
        TestKit.await("failed") { events.isNotEmpty() }
        assertEquals(listOf("failed:${AdError.NO_FILL.code}"), events)
        // No child view is added when nothing loaded.
        assertEquals(0, view.childCount)
    }
}
