/*
 * Holds one mediation unit's configuration: its adapter source, a label, a raw JSON settings
 * string and a level, built directly or from a JSON object. The source name and label form the
 * identifier. key builds a lookup key from a type flag and banner size, and readSettings parses
 * the JSON settings under the inherited lock into a MediationSettings map.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.JsonUtils
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.AdConfig
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.MediationSettings
import com.cleversolutions.ads.AdSize
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

internal class MediationInfoImpl(
    val source: AdapterInfo,
    override val label: String = "",
    override val settings: String = "",
    override val lvl: Int = 0
) : AdConfig(null), MediationInfo {

    override val identifier: String
        get() {
            // For example, source "net" with label "a" gives "net_a", and an empty label gives
            // just "net".
            return if (label.isEmpty()) source.name
            else source.name + '_' + label
        }

    override val net: String
        get() = source.name

    override val sourceId: Int
        get() = source.id

    override fun getUnitLabel(): String = label

    /** The unit's own id in the settings is its label. */
    val unitId: String
        get() = label

    /**
     * optString yields an empty string for a missing key, so an absent label or settings leaves
     * them empty rather than null; a missing lvl gives 0.
     */
    constructor(json: JSONObject) : this(
        source = AdapterRegistry.fromJson(json),
        label = json.optString("label"),
        settings = json.optString("settings"),
        lvl = json.optInt("lvl", 0)
    )

    /**
     * Returns null for combinations without a key, such as a banner with no size. The fallback
     * branch matches only type 9 (bits 8 and 1), giving "banner_native_" plus the service name.
     */
    override fun key(
        serviceName: String,
        type: Int,
        size: AdSize?,
        allowMrec: Boolean,
        allowLeader: Boolean
    ): String? = when (type) {
        64 -> "appopen_$serviceName"
        2 -> "inter_$serviceName"
        8 -> "native_$serviceName"
        4 -> "reward_$serviceName"
        // Banner sizes are checked largest first. For example, height 250 with allowMrec gives the
        // MREC key, height 50 gives the plain key, and height 40 gives null.
        1 -> {
            if (size == null) null
            else if (allowMrec && size.height > 249) "banner_${serviceName}MREC"
            else if (allowLeader && size.height > 89 && size.width >= AdSize.LEADERBOARD.width)
                "banner_${serviceName}LEAD"
            else if (size.height > 49)
                "banner_$serviceName"
            else null
        }
        else -> if ((type and 8) == 8 && (type and 8.inv()) == 1)
            "banner_native_$serviceName"
        else null
    }

    /**
     * Parses again on every call instead of reusing the cached map; an empty settings string
     * yields an empty map.
     */
    override fun readSettings(): MediationSettings {
        synchronized(lock) {
            parseSettings()
            return MediationSettings(settingsMap ?: emptyMap<String, Any?>())
        }
    }

    override fun toString(): String {
        return identifier
    }

    /**
     * On any failure, including a top-level value that is not an object, the error is logged and
     * settingsMap keeps its previous value because the assignment never completes.
     */
    override fun parseSettings() {
        val errorMark = "Invalid json " + identifier + ": " + settings
        try {
            settingsMap = if (settings.isEmpty()) null
            else JSONTokener(settings).nextValue().let {
                if (it is JSONObject) JsonUtils.toMap(it)
                else throw JSONException("Unterminated object")
            }
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "Service: " + errorMark + ThrowableFormatter.format(e, StringBuilder(": ")))
        }
    }

    fun clearCachedSettings() {
        // Takes the same lock as readSettings, so clearing cannot interleave with a parse.
        synchronized(lock) {
            settingsMap = null
        }
    }
}
