package com.velvovik.adapters

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.velvovik.TestKit
import com.velvovik.openrtb.OpenRtbResponder
import com.vungle.ads.VungleBannerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Vungle (source 1): the settings make its units bid units, so each format bids through the
 * local OpenRTB responder with the SDK's token as signal, and the won bid loads and shows.
 */
@RunWith(RobolectricTestRunner::class)
class VungleAdapterTest : NetworkCases(1, "Vungle") {

    /**
     * Each test gets its own responder, which is closed after the test in stop.
     */
    private val responder = OpenRtbResponder()

    @After
    fun stop() = responder.close()

    @Test
    fun bidsLoadsAndShowsEachFormat() {
        // A bid of 2.0 clears the unit's oEcpm of 1.0.
        responder.price("vungle", 2.0)
        runsJobs(
            settings(listOf("inter_PlacementID", "reward_PlacementID", "banner_PlacementID"),
                listOf("v-inter", "v-reward", "v-banner"), blank = false,
                common = "\\\"ApplicationID\\\":\\\"app\\\",\\\"endpoint\\\":\\\"${responder.endpoint("vungle")}\\\","),
            "v-inter", "v-reward", "v-banner", VungleBannerView::class.java, blankFirst = false
        )
        // The SDK's token travels as user.data[0].segment[0].signal of the bid request.
        val user = responder.request("vungle").getJSONObject("user")
        assertEquals("stand-in-bidding-token", user.getJSONArray("data").getJSONObject(0)
            .getJSONArray("segment").getJSONObject(0).getString("signal"))
    }

    /**
     * A blank Vungle unit bids above the Google waterfall unit, then its content fails with no
     * fill: the unit is penalised out of the next auction and the Google ad is shown.
     */
    @Test
    fun failedBidContentMovesToWaterfall() {
        responder.price("vungle", 2.0)
        // An empty inter_PlacementID makes this the blank Vungle unit.
        val vungle = "\\\"ApplicationID\\\":\\\"app\\\",\\\"endpoint\\\":\\\"${responder.endpoint("vungle")}\\\",\\\"inter_PlacementID\\\":\\\"\\\""
        TestKit.writeSettings("""{"providers":[{"id":1,"net":"Vungle","label":"","lvl":0,"settings":"{$vungle}"},""" +
                """{"id":0,"net":"AdMob","label":"","lvl":0,"settings":"{\"inter_id\":\"g-inter\"}"}],"oEcpm":[1.0,1.0]}""")
        val manager = CAS.buildManager().withCasId(TestKit.newCasId()).withAdTypes(AdType.Interstitial).build(TestKit.activity())
        TestKit.await("interstitial loaded") { manager.isInterstitialReady() }
        val shown = ArrayList<String>()
        manager.showInterstitial(TestKit.activity(), object : AdCallback {
            override fun onShown(ad: AdStatusHandler) { shown += ad.getIdentifier() }
            override fun onShowFailed(message: String) { shown += message }
            override fun onClicked() {}
            override fun onClosed() { shown += "closed" }
        })
        TestKit.await("closed") { "closed" in shown }
        // No Vungle identifier appears: the Google unit is the only ad shown.
        assertEquals(listOf("g-inter", "closed"), shown)
        // Only one win notice is expected, because the penalised unit takes no part in a second
        // auction.
        assertEquals("one failed win, no second", 1, responder.notices().count { it.startsWith("win ") })
    }
}
