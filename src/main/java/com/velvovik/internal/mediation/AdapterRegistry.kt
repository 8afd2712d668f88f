/*
 * Looks up, registers and configures adapter descriptors kept in AdapterInfo's lists. fromJson
 * resolves an entry first by numeric id, then by network name, and otherwise creates one and
 * stores it by id, all under AdapterInfo.lock so that concurrent calls do not grow the by-id list
 * twice. Mute changes are posted to CASHandler and then delivered to each initialized adapter,
 * while disableAdapters replaces the adapter of each entry matched by name with
 * InvalidMediationAdapter.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.cleversolutions.ads.android.CAS
import com.velvovik.sdk.base.CASHandler
import org.json.JSONObject

internal object AdapterRegistry {

    fun getDefaultInfo() = AdapterInfo.unknown

    /**
     * Gives one character per slot in AdapterInfo.adapters: "1" for an enabled entry and "0" for a
     * disabled or null slot, so three slots with only the second enabled give "010".
     */
    fun getEnabledMask(): String {
        return AdapterInfo.adapters
            .joinToString("") { if (it?.isEnabled == true) "1" else "0" }
    }

    /**
     * Negative or out-of-range ids and null slots all fall back to the unknown entry instead of
     * null.
     */
    fun findById(id: Int): AdapterInfo {
        return AdapterInfo.adapters.getOrNull(id) ?: AdapterInfo.unknown
    }

    fun findByName(name: String): AdapterInfo? {
        // findLast means that when several entries share a name, the one at the highest index is
        // returned.
        return AdapterInfo.adaptersById.findLast { it?.name == name }
    }

    fun fromJson(json: JSONObject): AdapterInfo {
        val id = json.optInt("id", -1)
        return synchronized(AdapterInfo.lock) {
            val info = AdapterInfo.adaptersById.getOrNull(id)
            if (info != null) {
                return info
            }
            val adNetwork = json.opt("net")?.toString()
            // The name lookup runs only for entries without an id, so an unregistered id always
            // gets a new descriptor.
            if (id < 0 && adNetwork != null) {
                val byName = findByName(adNetwork)
                if (byName != null) return byName
            }
            val network = if (adNetwork == "AdMob") {
                AdapterInfo(30, id, "DSPExchange")
            } else {
                AdapterInfo(32, id, adNetwork ?: "Custom")
            }

            // An entry without an id is not kept by id.
            if (id >= 0) AdapterInfo.adaptersById.run {
                // Pads with nulls until slot id exists; for id 5 on a list of size 2 it adds four
                // nulls (size 6) before setting slot 5.
                while (size <= id) add(null)
                this[id] = network
            }
            return network
        }
    }

    fun muteAllSounds(mute: Boolean) {
        CASHandler.post {
            updateMuteSounds(mute)
        }
    }

    fun updateMuteSounds(mute: Boolean) {
        for (info in AdapterInfo.adapters) {
            val adapter = info?.adapter ?: continue
            // The catch keeps one failing adapter from stopping the rest, and the formatted reason
            // is appended after ": " in the warning.
            try {
                if (adapter.isInitialized()) {
                    adapter.onMuteAdSoundsChanged(mute)
                }
            } catch (e: Throwable) {
                val reason = ThrowableFormatter.format(e, StringBuilder(": "))
                Log.println(
                    Log.WARN, "CAS.AI", adapter.logTag +
                            ": Update mute sounds" + reason
                )
            }
        }
    }

    fun disableAdapters(classNames: List<String>, disabledBy: String) {
        synchronized(AdapterInfo.lock) {
            classNames.forEach { className ->
                findByName(className)?.let { info ->
                    if (CAS.settings.debugMode) {
                        Log.println(
                            Log.DEBUG, "CAS.AI",
                            "Service: ${info.name} Adapter disabled by $disabledBy"
                        )
                    }
                    // Class names with no matching entry are ignored.
                    info.adapter = InvalidMediationAdapter
                }
            }
        }
    }

}
