/*
 * Exercises MediationInfoImpl.key and AdapterRegistry directly, with no manager, using one bare
 * AdMob unit and small provider JSON objects.
 */
package com.velvovik.internal

import com.cleversolutions.ads.AdSize
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationInfoImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the waterfall rests on: unit id keys per format and size, and the network registry. */
@RunWith(RobolectricTestRunner::class)
class RegistryRulesTest {

    private val unit = MediationInfoImpl(JSONObject("""{"id":0,"net":"AdMob","settings":"{}"}"""))

    @Test
    fun keyFollowsFormatFlagAndBannerSize() {
        // Flags 2, 4, 64 and 9 give the inter, reward, appopen and banner_native prefixes. Flag 6,
        // which holds both the 2 and 4 bits, gets no key.
        assertEquals("inter_x", unit.key("x", 2, null, true, true))
        assertEquals("reward_x", unit.key("x", 4, null, true, true))
        assertEquals("appopen_x", unit.key("x", 64, null, true, true))
        assertEquals("banner_native_x", unit.key("x", 9, null, true, true))
        assertNull(unit.key("x", 6, null, true, true))
        // The fourth argument allows the MREC suffix and the fifth allows the LEAD suffix. With
        // either off, or for BANNER, the plain banner key is used, and a banner with no size gets
        // no key.
        assertEquals("banner_xMREC", unit.key("x", 1, AdSize.MEDIUM_RECTANGLE, true, true))
        assertEquals("banner_x", unit.key("x", 1, AdSize.MEDIUM_RECTANGLE, false, true))
        assertEquals("banner_xLEAD", unit.key("x", 1, AdSize.LEADERBOARD, true, true))
        assertEquals("banner_x", unit.key("x", 1, AdSize.LEADERBOARD, true, false))
        assertEquals("banner_x", unit.key("x", 1, AdSize.BANNER, true, true))
        assertNull(unit.key("x", 1, null, true, true))
    }

    @Test
    fun registryResolvesProvidersByIdThenName() {
        val custom = AdapterRegistry.fromJson(JSONObject("""{"id":40,"net":"MyNet"}"""))
        // An unknown net with id 40 is registered under id 32. Later lookups by that id or by that
        // name return the same object.
        assertEquals(32, custom.id)
        assertSame(custom, AdapterRegistry.fromJson(JSONObject("""{"id":40,"net":"Other"}""")))
        assertSame(custom, AdapterRegistry.fromJson(JSONObject("""{"net":"MyNet"}""")))
        assertEquals("NewNet", AdapterRegistry.fromJson(JSONObject("""{"net":"NewNet"}""")).name)
        // AdMob with id 41 resolves to id 30, while findById(99) returns the default info rather
        // than null.
        assertEquals(30, AdapterRegistry.fromJson(JSONObject("""{"id":41,"net":"AdMob"}""")).id)
        assertSame(AdapterRegistry.getDefaultInfo(), AdapterRegistry.findById(99))
    }
}
