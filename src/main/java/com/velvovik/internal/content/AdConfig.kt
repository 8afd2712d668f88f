package com.velvovik.internal.content

import com.velvovik.mediation.core.MediationParameters

/**
 * Parameters of a unit, an adapter or a request. A key is looked up in the values set at run
 * time, then in the network settings of the remote data (mediationData), then in the parsed unit
 * settings (settingsMap), all under [lock].
 */
internal abstract class AdConfig(map: HashMap<*, *>?) : MediationParameters {

    /**
     * Guards the three maps and the lazy parseSettings call, so parsing runs under the same lock
     * as every lookup.
     */
    @JvmField
    val lock = Any()

    /** Values set at run time; null until the first one is set. */
    @JvmField
    var parameters: HashMap<String, Any?>? =
        map?.entries?.associateTo(HashMap()) { it.key.toString() to it.value }

    /** The network settings taken from the remote data. */
    @JvmField
    var mediationData: Map<String, Any?>? = null

    /** The unit settings, filled by [parseSettings]. */
    @JvmField
    var settingsMap: Map<String, Any?>? = null

    /** Fills settingsMap from the settings text; a plain config has none. */
    open fun parseSettings() {
    }

    /**
     * A null value counts as missing, so the lookup falls through to the next source.
     */
    override fun getParameter(key: String): Any? {
        synchronized(lock) {
            parameters?.get(key)?.let { return it }
            mediationData?.get(key)?.let { return it }
            // Parsed on the first miss; parseSettings runs again on each call while settingsMap
            // stays null.
            if (settingsMap == null) parseSettings()
            return settingsMap?.get(key)
        }
    }

    /** Only the values set at run time, never the settings. */
    fun getLocalParameter(key: String): Any? {
        synchronized(lock) {
            return parameters?.get(key)
        }
    }

    override fun getStrParameter(key: String): String? {
        return getParameter(key)?.toString()
    }

    /** A number, a number text or a boolean (1 or 0); otherwise [defaultValue]. */
    fun getIntParameter(key: String, defaultValue: Int): Int {
        // For example "12" gives 12, 2.9 gives 2, true gives 1, and "yes" or a missing key gives
        // defaultValue.
        return when (val value = getParameter(key)) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: defaultValue
            is Boolean -> if (value) 1 else 0
            else -> defaultValue
        }
    }

    fun isEnabled(key: String): Boolean {
        // A missing or unreadable value counts as disabled; any non-zero number enables.
        return getIntParameter(key, 0) != 0
    }

    /** A null value removes the key. */
    override fun setParameter(key: String, value: Any?) {
        synchronized(lock) {
            if (value == null) {
                parameters?.remove(key)
            } else {
                // The map is created only by the first non-null value.
                val map = parameters ?: HashMap<String, Any?>().also { parameters = it }
                map[key] = value
            }
        }
    }

    /**
     * The union of the three sources, each key once, including keys that getParameter would skip
     * for a null value.
     */
    override fun getParameterKeys(): Set<String?>? {
        synchronized(lock) {
            val keys = HashSet<String?>()
            parameters?.let { keys.addAll(it.keys) }
            mediationData?.let { keys.addAll(it.keys) }
            if (settingsMap == null) parseSettings()
            settingsMap?.let { keys.addAll(it.keys) }
            return keys
        }
    }
}
