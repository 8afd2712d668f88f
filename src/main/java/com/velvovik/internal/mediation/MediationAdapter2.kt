package com.velvovik.internal.mediation

import com.velvovik.internal.JsonUtils
import com.velvovik.internal.content.AdRequestJob
import com.velvovik.internal.content.UnitConfigIterator
import com.cleversolutions.ads.AdError

abstract class MediationAdapter2 : AdRequestJob("") {

    final override val logTag: String
        get() {
            // Uses the explicit adapterName when set, otherwise the registry name for networkId
            // with an "Adapter" suffix.
            val name = adapterName ?: AdapterRegistry.findById(networkId).name + "Adapter"
            // State 10 means the adapter is being initialized
            return "$name${if (initState == 10) " > Initialization" else ""}"
        }

    @JvmField
    var adapterName: String? = null

    /**
     * Id of the adapter network.
     */
    @JvmField
    var networkId: Int = 33

    @JvmField
    var appId: String = ""

    /**
     * The current status of initialization adapter.
     */
    @JvmField
    @Volatile
    var initState = 1

    @JvmField
    var enabled = true

    @JvmField
    var adError: AdError? = null

    final override fun getParameter(key: String): Any? {
        // Job parameters take priority; the unit config is consulted only when the job has no
        // value for the key.
        return super.getParameter(key) ?: unitConfig?.getParameter(key)
    }

    fun getAppId() = appId

    fun setAdapterName(name: String?) {
        adapterName = name
    }

    fun setAppId(value: String) {
        appId = value
    }

    /**
     * Remote settings for this network are consumed once: after being copied into mediationData
     * under the lock, the slot is cleared so a later call does not overwrite it.
     */
    fun applySettings(remoteData: RemoteData?, settings: MediationInfoImpl?) {
        // Networks whose id is past the end of settingsArray get no remote settings applied.
        if (remoteData != null && networkId < remoteData.settingsArray.size) {
            remoteData.settingsArray[networkId]?.let {
                synchronized(lock) {
                    mediationData = JsonUtils.toMap(it)
                }
                remoteData.settingsArray[networkId] = null
            }
        }
        // An existing unitConfig is kept; otherwise the explicit settings win over the first
        // config from the iterator.
        if (unitConfig == null) {
            unitConfig = settings ?: UnitConfigIterator(remoteData, AdapterRegistry.findById(networkId)).next
        }
        // Each network reads its app id from a different key, and "appid" is the fallback for all
        // of them; the result is never null.
        if (appId.isEmpty()) {
            appId = when (networkId) {
                0 -> remoteData?.appId
                1 -> getStrParameter("ApplicationID")
                4 -> getStrParameter("GameID")
                5 -> remoteData?.accountId
                10 -> getStrParameter("AccountID")
                else -> null
            } ?: getStrParameter("appid") ?: ""
        }
    }
}
