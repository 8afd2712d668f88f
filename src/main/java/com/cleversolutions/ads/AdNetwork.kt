package com.cleversolutions.ads

/**
 * Names of the ad networks by source id.
 */
object AdNetwork {
    /**
     * The index is the source id. Empty entries are ids with no network.
     */
    private val names = arrayOf(
        "AdMob", "Vungle", "", "Chartboost", "UnityAds", "AppLovin", "", "StartApp",
        "Exchange", "Facebook", "InMobi", "Fyber", "MyTarget", "", "IronSource", "Yandex",
        "HyprMX", "", "Smaato", "Bigo", "Ogury", "Madex", "", "Mintegral",
        "Pangle", "YsoNetwork", "", "", "", "", "DSPExchange", "",
        "Custom", "Mediation"
    )

    /** The network's name, or "Unknown" for an id with no network. */
    @JvmStatic
    fun getDisplayName(id: Int): String = names.getOrNull(id)?.ifEmpty { null } ?: "Unknown"

    /** The source id of a network name, any case; 32 (custom) when the name is not known. */
    @JvmStatic
    fun getAdapterId(name: String): Int {
        // Empty entries are skipped, so an empty name never matches. The first match wins.
        val index = names.indexOfFirst { it.isNotEmpty() && it.equals(name, ignoreCase = true) }
        return if (index < 0) 32 else index
    }
}
