/*
 * Runs the shared NetworkCases scenario for InMobi: a blank first unit fails with no fill, then
 * each format loads and shows.
 */
package com.velvovik.adapters

import com.inmobi.ads.InMobiBanner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** InMobi (source 10) through the agent API. */
@RunWith(RobolectricTestRunner::class)
class InMobiAdapterTest : NetworkCases(10, "InMobi") {

    @Test
    fun loadsAndShowsEachFormatAfterBlankUnitFails() {
        // The AccountID entry ends in a comma because settings() writes the unit keys straight
        // after common.
        runsJobs(
            settings(listOf("inter_PlacementID", "reward_PlacementID", "banner_PlacementID"),
                listOf("1001", "1002", "1003"), common = "\\\"AccountID\\\":\\\"account\\\","),
            "1001", "1002", "1003", InMobiBanner::class.java
        )
    }
}
