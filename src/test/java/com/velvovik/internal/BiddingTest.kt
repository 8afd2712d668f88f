/*
 * Runs real auctions against a local OpenRtbResponder. Each test sets per-endpoint prices, builds
 * a manager with two bid units and a Google waterfall unit, and checks what was shown. It also
 * checks the requests the responder captured and the win, bill and loss notices it received.
 * Prices are set before build because loading starts when the manager is built. A price of -1.0
 * yields no bid, and a closed responder's endpoint serves as an unreachable server.
 * showInterstitial sets both prices to no bid before showing, so later auctions add no notices.
 */
package com.velvovik.internal

import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CASBannerView
import com.velvovik.Recorder
import com.velvovik.TestKit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.openrtb.OpenRtbResponder
import com.velvovik.sdk.AdFormat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Bidding, run as an app would: the exchange (8) and Yso Network (25) bid through the
 * local OpenRTB responder beside a Google waterfall unit with floor 1.0.
 */
@RunWith(RobolectricTestRunner::class)
class BiddingTest {

    private val responder = OpenRtbResponder()
    /**
     * The label is the network name alone, so events read like "shown:Exchange".
     */
    private val rec = Recorder { it.getNetwork() }
    private val events = rec.events

    @After
    fun stop() = responder.close()

    /** Builds a manager of [type] whose bid units reach [exchange] and [yso] endpoints. */
    private fun build(type: AdType, exchange: String = responder.endpoint("exchange"),
                      yso: String = responder.endpoint("yso")): MediationManager {
        // Each unit's keys become an escaped JSON object string used as the provider's settings
        // value.
        fun unit(id: Int, net: String, vararg keys: Pair<String, String>) =
            """{"id":$id,"net":"$net","label":"","lvl":0,"settings":"{""" +
                    keys.joinToString(",") { "\\\"${it.first}\\\":\\\"${it.second}\\\"" } + """}"}"""
        // Both bid units have oEcpm 0, so only the AdMob unit carries a floor, 1.0, which the bids
        // must beat.
        return rec.build("""{"providers":[""" +
                unit(8, "Exchange", "inter_id" to "ex-inter", "banner_id" to "ex-banner", "endpoint" to exchange) + "," +
                unit(25, "YsoNetwork", "inter_id" to "yso-inter", "banner_id" to "yso-banner", "endpoint" to yso) + "," +
                unit(0, "AdMob", "inter_id" to "google-inter", "banner_id" to "google-banner") +
                """],"oEcpm":[0,0,1.0]}""", type)
    }

    /** Shows the loaded interstitial; the auctions after it get no bid. */
    private fun showInterstitial(manager: MediationManager) {
        awaitInterstitial(manager)
        // Auctions held after this point get no bid from either endpoint, so the notices checked
        // afterwards come from the first auction only.
        responder.price("exchange", -1.0)
        responder.price("yso", -1.0)
        manager.showInterstitial(TestKit.activity(), rec.callback)
        TestKit.await("closed") { "closed" in events }
    }

    private fun awaitInterstitial(manager: MediationManager) =
        TestKit.await("interstitial loaded") { manager.isInterstitialReady() }

    /**
     * Notices arrive asynchronously, so the helper waits until at least count have been received
     * before the set comparison.
     */
    private fun awaitNotices(count: Int) = TestKit.await("$count notices") { responder.notices().size >= count }

    @Test
    fun highestBidWinsOverWaterfallAndGetsNotices() {
        responder.price("exchange", 3.0)
        responder.price("yso", 2.0)
        val manager = build(AdType.Interstitial)
        awaitInterstitial(manager)
        val exchange = responder.request("exchange")
        val yso = responder.request("yso")
        val imp = exchange.getJSONArray("imp").getJSONObject(0)
        // The impression id equals the request id, and both bidders received the same id: one
        // auction is sent to both endpoints.
        assertEquals(exchange.getString("id"), imp.getString("id"))
        assertEquals(exchange.getString("id"), yso.getString("id"))
        assertEquals("ex-inter", imp.getString("tagid"))
        // The request floor is 0.01 even though the exchange unit's oEcpm value is 0.
        assertEquals(0.01, imp.getDouble("bidfloor"), 0.0)
        // instl 1 marks the impression as interstitial in OpenRTB terms.
        assertEquals(1, imp.getInt("instl"))
        assertEquals(RuntimeEnvironment.getApplication().packageName, exchange.getJSONObject("app").getString("bundle"))
        assertEquals("Android", exchange.getJSONObject("device").getString("os"))
        assertEquals(0, exchange.getJSONObject("regs").getInt("gdpr"))
        // Yso's request carries its signal in user.data[0].segment[0].signal.
        assertEquals("yso-signal", yso.getJSONObject("user").getJSONArray("data").getJSONObject(0)
            .getJSONArray("segment").getJSONObject(0).getString("signal"))
        showInterstitial(manager)
        // The paid event reports the winning bid, 3.0, not the clearing price of 2.0 that the
        // notices carry.
        assertEquals(listOf("shown:Exchange", "paid:3.0", "closed"), events)

        // The winner clears at the second price: Yso's 2.0 over the waterfall's 1.0.
        awaitNotices(3)
        // The losing Yso bidder is told the winning price, 3.0, in its loss notice.
        assertEquals(
            setOf("win exchange price=2.0", "bill exchange price=2.0", "loss yso reason=102&win=3.0"),
            responder.notices().toSet()
        )
    }

    @Test
    fun bannerBidIsPresentedInTheBannerView() {
        responder.price("exchange", 1.5)
        responder.price("yso", 4.0)
        val manager = build(AdType.Banner)
        val activity = TestKit.activity()
        // The view is built in code from the manager id and loaded by hand after its listener is
        // set and it is attached to the activity.
        val view = CASBannerView(activity, manager.managerID)
        view.refreshInterval = 0
        view.adListener = rec.viewListener
        activity.setContentView(view)
        view.load()
        TestKit.await("presented") { events.any { it.startsWith("presented") } }
        // Yso's 4.0 wins and clears at the exchange's 1.5, which is above the waterfall floor of
        // 1.0, as the win and bill notices show.
        assertEquals(listOf("loaded", "presented:YsoNetwork"), events.take(2))
        // The banner impression sent to Yso asks for width 320.
        assertEquals(320, responder.request("yso").getJSONArray("imp").getJSONObject(0).getJSONObject("banner").getInt("w"))
        awaitNotices(3)
        assertEquals(
            setOf("win yso price=1.5", "bill yso price=1.5", "loss exchange reason=102&win=4.0"),
            responder.notices().toSet()
        )
    }

    @Test
    fun noBidOrBidUnderFloorLosesToTheWaterfall() {
        responder.price("exchange", -1.0)
        // The exchange makes no bid and Yso's 0.5 is under the Google floor of 1.0, so the
        // waterfall unit is shown; Yso's loss notice carries 1.0 as the winning price.
        responder.price("yso", 0.5)
        showInterstitial(build(AdType.Interstitial))
        assertEquals(listOf("shown:Google", "paid:2.5", "closed"), events)
        awaitNotices(1)
        assertEquals(listOf("loss yso reason=102&win=1.0"), responder.notices())
    }

    @Test
    fun unreachableEndpointFailsWithNoConnection() {
        responder.price("yso", 0.5)
        // The responder is closed at once, so its exchange endpoint points at a server that is no
        // longer listening.
        val closed = OpenRtbResponder().apply { close() }.endpoint("exchange")
        val manager = build(AdType.Interstitial, exchange = closed)
        showInterstitial(manager)
        assertEquals(listOf("shown:Google", "paid:2.5", "closed"), events)
        // The failed exchange request leaves its error, code 9, on the first unit of loader
        // handler 1, while the Google waterfall ad still shows.
        val bids = ServiceLocator.getOrCreateAdapter(null, manager.managerID)!!
            .getAdLoader(AdFormat.INTERSTITIAL)!!.handlers[1]
        assertEquals(9, bids.getUnit(0).error?.code)
    }
}
