package com.velvovik.adapters

import android.view.ViewGroup
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.velvovik.Recorder
import com.velvovik.TestKit
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.AdFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue

/**
 * One network as an app runs it, from a settings file with the network's units:
 * interstitial and rewarded load and show through the manager, the banner through the banner
 * view; a first waterfall unit with blank ids fails with no fill.
 */
abstract class NetworkCases(private val id: Int, private val net: String) {

    /**
     * Events are labelled by unit identifier, so show events read "shown:<unit id>".
     */
    private val rec = Recorder { it.getIdentifier() }
    private val activity by lazy { TestKit.activity() }

    /**
     * Units of the network with [common] settings and unit ids [ids] under [keys]; with [blank]
     * a first unit (level 1) has every id blank.
     */
    protected fun settings(keys: List<String>, ids: List<String>, common: String, blank: Boolean = true): String {
        // The provider's "settings" value is itself a JSON string, so its quotes are escaped.
        // [common] is placed before the unit keys and must end with a comma. For example, keys
        // ["inter_id"] and values ["x"] with empty common give "{\"inter_id\":\"x\"}".
        fun unit(label: String, lvl: Int, values: List<String>) =
            """{"id":$id,"net":"$net","label":"$label","lvl":$lvl,"settings":"{$common""" +
                    keys.zip(values).joinToString(",") { "\\\"${it.first}\\\":\\\"${it.second}\\\"" } + "}\"}"
        // The blank unit is at level 1 and the real unit at level 0, so the blank one comes first
        // in the waterfall.
        val units = listOfNotNull(if (blank) unit("blank", 1, keys.map { "" }) else null, unit("real", 0, ids))
        // There is one oEcpm entry of 1.0 per provider, in the same order, so both lists always
        // have the same length.
        return """{"providers":[${units.joinToString(",")}],"oEcpm":[${units.joinToString(",") { "1.0" }}]}"""
    }

    /** The blank unit of [format], first in the waterfall, failed with no fill. */
    private fun assertBlankUnitNoFill(manager: MediationManager, format: AdFormat) {
        // Handler 0, unit 0 is the first waterfall unit, which is the blank level 1 unit.
        val loader = ServiceLocator.getOrCreateAdapter(null, manager.managerID)!!.getAdLoader(format)!!
        assertEquals("no fill", AdError.NO_FILL.code, loader.handlers[0].getUnit(0).error?.code)
    }

    private fun awaitLoad(type: AdType) = TestKit.await("loaded:$type") { "loaded:$type" in rec.loads }

    /** The events the app saw but the revenue reports. */
    private fun seen() = rec.events.filter { !it.startsWith("paid:") }

    /**
     * Loads and shows the interstitial, the rewarded ad and the banner of units [interId],
     * [rewardId] and [bannerId]; the banner view holds the network's view of class [bannerView].
     * With [blankFirst] the blank unit failed with no fill before each.
     */
    protected fun runsJobs(settings: String, interId: String, rewardId: String, bannerId: String,
                           bannerView: Class<*>, blankFirst: Boolean = true) {
        val manager = rec.build(settings, AdType.Interstitial, AdType.Rewarded, AdType.Banner, context = activity)
        rec.awaitInit()
        awaitLoad(AdType.Interstitial)
        awaitLoad(AdType.Rewarded)
        if (blankFirst) assertBlankUnitNoFill(manager, AdFormat.INTERSTITIAL)
        if (blankFirst) assertBlankUnitNoFill(manager, AdFormat.REWARDED)
        // Load events are dropped here, so the next assertion sees only what the show produced.
        rec.events.clear()
        manager.showInterstitial(activity, rec.callback)
        TestKit.await("closed") { "closed" in rec.events }
        assertEquals(listOf("shown:$interId", "closed"), seen())
        rec.events.clear()
        manager.showRewardedAd(activity, rec.callback)
        TestKit.await("closed") { "closed" in rec.events }
        assertEquals(listOf("shown:$rewardId", "reward", "closed"), seen())
        rec.events.clear()

        val view = rec.loadBanner(manager.managerID, activity)
        TestKit.await("banner presented") { rec.events.any { it.startsWith("presented") } }
        // Only "presented" is awaited; the assertion expects "loaded" to have arrived before it.
        assertEquals(listOf("loaded", "presented:$bannerId"), seen())
        if (blankFirst) assertBlankUnitNoFill(manager, AdFormat.BANNER)
        val shown = view.getChildAt(0)
        // The network's view is either the banner's first child or the first child of a wrapping
        // ViewGroup.
        assertTrue("$shown", bannerView.isInstance(shown) || bannerView.isInstance((shown as? ViewGroup)?.getChildAt(0)))
        view.destroy()
    }
}
