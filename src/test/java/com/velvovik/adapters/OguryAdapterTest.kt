/*
 * Runs the shared NetworkCases scenario for Ogury, expecting the Ogury banner view inside the
 * banner.
 */
package com.velvovik.adapters

import com.ogury.ad.OguryBannerAdView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ogury (source 20). */
@RunWith(RobolectricTestRunner::class)
class OguryAdapterTest : NetworkCases(20, "Ogury") {

    @Test
    fun loadsAndShowsEachFormatAfterBlankUnitFails() {
        // The appid entry ends with a comma because settings() appends the unit keys straight
        // after common.
        runsJobs(
            settings(listOf("inter_id", "reward_id", "banner_id"),
                listOf("ogury-inter", "ogury-reward", "ogury-banner"), common = "\\\"appid\\\":\\\"asset-key\\\","),
            "ogury-inter", "ogury-reward", "ogury-banner", OguryBannerAdView::class.java
        )
    }
}
