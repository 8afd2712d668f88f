/*
 * Covers the banner view as a layout and as code create it. The first test inflates it with a
 * bannerSize attribute, attaches it to an activity, and waits for load, presentation, a click and
 * a timed refresh that swaps its child. The second test expects a no-fill failure and an empty
 * view. The window-visibility system property is set before each test and cleared after it, so it
 * does not carry over to other test classes.
 */
package com.velvovik.internal

import android.view.LayoutInflater
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CASBannerView
import com.velvovik.Recorder
import com.velvovik.TestKit
import com.velvovik.sdk.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerViewTest {

    /**
     * The label is just the ad type, so a presentation is recorded as "presented:Banner".
     */
    private val rec = Recorder { "${it.getAdType()}" }
    private val events = rec.events

    /** On a device the window of a resumed activity is visible; the host marks it so on request. */
    @Before
    fun showWindows() = System.setProperty("robolectric.areWindowsMarkedVisible", "true").let {}

    @After
    fun resetWindows() = System.clearProperty("robolectric.areWindowsMarkedVisible").let {}

    /**
     * An empty bannerUnit makes the only unit blank, which codeBannerReportsNoFill uses to force a
     * no-fill failure.
     */
    private fun buildManager(bannerUnit: String): String =
        rec.build(TestKit.settingsOf(0, "AdMob", "banner_id" to bannerUnit), AdType.Banner).managerID

    /** A view inflated as a layout does it: through the (Context, AttributeSet) constructor. */
    private fun inflate(activity: android.app.Activity, bannerSize: String): CASBannerView {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.bannerSize, bannerSize).build()
        return LayoutInflater.from(activity).createView(CASBannerView::class.java.name, null, attrs) as CASBannerView
    }

    @Test
    fun layoutBannerLoadsPresentsClicksAndRefreshes() {
        buildManager("banner-unit")
        val activity = TestKit.activity()
        val view = inflate(activity, "4")
        assertEquals(AdSize.LEADERBOARD, view.size)
        view.adListener = rec.viewListener
        // A refresh interval of 10 lets the test wait for a second load within the same run.
        view.refreshInterval = 10
        activity.setContentView(view)
        TestKit.await("presented") { events.any { it.startsWith("presented") } }
        assertEquals(listOf("loaded", "presented:Banner"), events)
        val first = view.getChildAt(0)
        assertEquals(1, view.childCount)

        first.performClick()
        TestKit.await("clicked") { "clicked" in events }

        // A refresh shows up as a second "presented:Banner"; afterwards the view still has exactly
        // one child, and it is a new one.
        TestKit.await("refreshed") { events.count { it == "presented:Banner" } == 2 }
        assertEquals(1, view.childCount)
        assertNotSame(first, view.getChildAt(0))
        assertEquals(2, events.count { it == "loaded" })
        view.destroy()
        // The child is removed after destroy is called rather than during the call, so the removal
        // is polled.
        TestKit.await("destroyed") { view.childCount == 0 }
    }

    @Test
    fun codeBannerReportsNoFill() {
        val casId = buildManager("")
        val activity = TestKit.activity()
        // The inflated view only checks the size mapping; the view that actually loads is built in
        // code by rec.loadBanner.
        assertEquals(AdSize.MEDIUM_RECTANGLE, inflate(activity, "5").size)
        val view = rec.loadBanner(casId, activity)
        TestKit.await("failed") { events.any { it.startsWith("failed") } }
        assertEquals(listOf("failed:${AdError.NO_FILL.code}"), events)
        assertEquals(0, view.childCount)
    }
}
