package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.mediation.core.MediationAdapterBase
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

/**
 * An ad network known to the library: its source id, the provider id it has in the settings file
 * and its name. The network's adapter is the class com.velvovik.adapters.<name>Adapter, created
 * once by [createAdapter]; a missing or failing one is [InvalidMediationAdapter].
 */
internal class AdapterInfo(
    @JvmField val id: Int,
    @JvmField val providerId: Int,
    @JvmField val name: String
) {

    /**
     * Volatile because createAdapter reads it without initLock before taking the lock.
     */
    @Volatile
    @JvmField
    var adapter: MediationAdapterBase? = null

    /** Adapter version the settings require. */
    val version: String
        get() = CAS.getSDKVersion()

    val isEnabled: Boolean
        get() {
            // A network whose adapter was never created counts as disabled; isEnabled never
            // creates it.
            val adapter = adapter ?: return false
            return adapter !== InvalidMediationAdapter && adapter.config.enabled
        }

    /** The network's settings, kept in its adapter's config. */
    val config: MediationAdapterConfig
        get() = createAdapter(true).config

    fun getIntParameter(key: String, defaultValue: Int): Int {
        return config.getIntParameter(key, defaultValue)
    }

    fun displayName(): String {
        // Source id 32 is the entry of unknown; it shows its own name.
        return if (id == 32) name else AdNetwork.getDisplayName(id)
    }

    /**
     * The network's adapter; with [create] it is created on first use, without it a network whose
     * adapter is not created yet gives [InvalidMediationAdapter]. Entries read from the settings
     * share the adapter of the registered entry for their source id.
     */
    fun createAdapter(create: Boolean): MediationAdapterBase {
        adapter?.let { return it }
        // The Google adapter serves both AdMob and Ad Manager units
        val registered = adapters.getOrNull(if (id == 30) 0 else id)
        // An entry that is not the registered one for its source id uses that entry's adapter.
        if (registered != null && registered !== this) {
            return registered.createAdapter(create).also { adapter = it }
        }
        if (!create) return InvalidMediationAdapter
        // Checked again under initLock, so concurrent callers create a single instance.
        synchronized(initLock) {
            adapter?.let { return it }
            val className = "com.velvovik.adapters.${name}Adapter"
            val created = try {
                val instance = Class.forName(className).getDeclaredConstructor().newInstance()
                        as MediationAdapterBase
                // The adapter's config takes this entry's source id.
                instance.config.networkId = id
                instance
            } catch (e: ClassNotFoundException) {
                // A missing adapter class is logged only in debug mode; any other failure is
                // always logged.
                if (CAS.settings.debugMode) {
                    Log.println(Log.DEBUG, "CAS.AI", "Service: $name Adapter not found")
                }
                InvalidMediationAdapter
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "Service: Create $name Adapter" + ThrowableFormatter.format(e, StringBuilder(": "))
                )
                InvalidMediationAdapter
            }
            // A failure is kept as well, so later calls return it without another class lookup.
            adapter = created
            return created
        }
    }

    override fun toString(): String = name

    companion object {
        @JvmField
        val lock = Any()

        @JvmField
        val initLock = Any()

        /** The registered networks by source id. */
        @JvmField
        val adapters: Array<AdapterInfo?> = arrayOfNulls(34)

        /** The networks by provider id of the settings file. */
        @JvmField
        val adaptersById = ArrayList<AdapterInfo?>()

        @JvmField
        val unknown = AdapterInfo(32, -1, "Unknown")

        /**
         * Fills both tables for source ids 0 to 33, with the provider id equal to the source id;
         * ids named "Unknown" stay null.
         */
        init {
            for (id in adapters.indices) {
                val name = when (id) {
                    0 -> "Google"
                    4 -> "Unity"
                    else -> AdNetwork.getDisplayName(id)
                }
                if (name == "Unknown") continue
                val info = AdapterInfo(id, id, name)
                adapters[id] = info
                // Pads with nulls so the index always equals the provider id.
                while (adaptersById.size <= id) adaptersById.add(null)
                adaptersById[id] = info
            }
        }

        /** The network that serves a direct ad unit id of the settings (Google). */
        @JvmStatic
        fun getDirectInfo(): AdapterInfo = adapters[0]!!
    }
}
