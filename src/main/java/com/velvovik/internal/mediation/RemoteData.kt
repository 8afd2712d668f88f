package com.velvovik.internal.mediation

import com.velvovik.sdk.AdFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * The settings of one manager id, parsed from the settings file:
 * - "providers": the units, each with "id", "net", "label", "settings" (a JSON string of unit
 *   ids such as "inter_id") and "lvl";
 * - "formatShares": per format value, the share of each unit (by unit index); a unit with a
 *   positive share serves the format;
 * - "oEcpm": the floor price of each unit (by unit index);
 * - "settingsArray": per network source id, that network's settings object;
 * - "appId", "accountId", "unitId", "flags", "cpmScale", "sourceTag", "version", "extras",
 *   "namedWaterfalls", "bannerSettings", "interstitialSettings", "appOpenSettings".
 */
internal class RemoteData(val json: JSONObject) {

    constructor(data: String) : this(JSONObject(data))

    val units = ArrayList<MediationInfoImpl>()

    /**
     * Indexed by AdFormat.value. A slot stays null for a format that "formatShares" lacks, and
     * isUnitOfFormat then falls back to the unit's settings.
     */
    val formatShares = arrayOfNulls<FloatArray>(AdFormat.values().size)

    val oEcpm: DoubleArray

    /**
     * One slot per source id from 0 to 33; entries of "settingsArray" past index 33 are dropped.
     * MediationAdapterConfig clears a slot after taking it.
     */
    val settingsArray = arrayOfNulls<JSONObject>(34)

    /**
     * optString gives "" for a missing key, and ifEmpty turns that, like an empty value, into
     * null.
     */
    var appId: String? = json.optString("appId").ifEmpty { null }
    var accountId: String? = json.optString("accountId").ifEmpty { null }
    var unitId: String? = json.optString("unitId").ifEmpty { null }

    val flags = json.optInt("flags", 0)
    val cpmScale = json.optDouble("cpmScale", 1.0).toFloat()
    val sourceTag: String? = json.optString("sourceTag").ifEmpty { null }
    var impressionRevenueBundle = 0L

    var version = json.optInt("version", 0)
    var extras: JSONObject? = json.optJSONObject("extras")
    var namedWaterfalls: JSONObject? = json.optJSONObject("namedWaterfalls")
    var bannerSettings: JSONObject? = json.optJSONObject("bannerSettings")
    var interstitialSettings: JSONObject? = json.optJSONObject("interstitialSettings")
    var appOpenSettings: JSONObject? = json.optJSONObject("appOpenSettings")

    /** Set when the settings came from a cache that is due for a refresh. */
    var isExpired = false

    init {
        val providers = json.optJSONArray("providers")
        if (providers != null) {
            for (i in 0 until providers.length()) {
                val provider = providers.optJSONObject(i) ?: continue
                units.add(MediationInfoImpl(provider))
            }
        }
        json.optJSONArray("formatShares")?.let { shares ->
            for (format in formatShares.indices) {
                val array = shares.optJSONArray(format) ?: continue
                // An entry that is not a number becomes 0, so that unit does not serve the format.
                formatShares[format] = FloatArray(array.length()) { array.optDouble(it, 0.0).toFloat() }
            }
        }
        val ecpm = json.optJSONArray("oEcpm") ?: JSONArray()
        // A missing "oEcpm" gives an empty array.
        oEcpm = DoubleArray(ecpm.length()) { ecpm.optDouble(it, 0.0) }
        json.optJSONArray("settingsArray")?.let { array ->
            for (id in 0 until minOf(array.length(), settingsArray.size)) {
                settingsArray[id] = array.optJSONObject(id)
            }
        }
    }

    /**
     * Whether unit [index] serves [format]: by its share when the settings give shares for the
     * format, otherwise when its settings hold a unit id key of the format.
     */
    fun isUnitOfFormat(index: Int, format: AdFormat): Boolean {
        val shares = formatShares[format.value]
        // Shares shorter than the unit list count the missing indexes as 0.
        if (shares != null) return (shares.getOrNull(index) ?: 0f) > 0f
        val settings = units.getOrNull(index)?.settings ?: return false
        // For example, a settings string holding the key "inter_id" matches a format whose field
        // is "inter".
        return settings.contains("\"${format.field}_")
    }

    /** The first unit that serves [format], or null when none does. */
    fun getLoader(format: AdFormat): MediationInfoImpl? {
        for (index in units.indices) {
            if (isUnitOfFormat(index, format)) return units[index]
        }
        return null
    }
}
