package com.velvovik.mediation

import com.cleversolutions.ads.AdSize

/**
 * One mediation unit from the settings file: its network, label and unit settings.
 */
interface MediationInfo {
    /** Network name, with "_label" appended when the unit has a label. */
    val identifier: String
    val net: String
    /**
     * Passed as the source id of every BiddingUnit built for this unit, so its ads report this
     * network.
     */
    val sourceId: Int
    val label: String
    fun getUnitLabel(): String
    /** Unit settings as a JSON string. */
    val settings: String
    val lvl: Int

    /**
     * Key of the unit id in the settings for the AdType flag [type] (1 banner, 2 interstitial,
     * 4 rewarded, 8 native, 64 app open); null when no key fits.
     */
    fun key(
        serviceName: String,
        type: Int,
        size: AdSize?,
        allowMrec: Boolean,
        allowLeader: Boolean
    ): String?

    fun readSettings(): MediationSettings
}
