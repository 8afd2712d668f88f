package com.velvovik.mediation.core

/**
 * Request to initialize an adapter's network SDK.
 */
interface MediationInitAdRequest : MediationAdRequest {
    val appID: String

    /** Unit configurations of the network. */
    val configurations: List<MediationParameters>

    val isDebugLogsEnabled: Boolean

    fun getIntParameter(key: String, defaultValue: Int): Int

    /**
     * Reports the network SDK as started; failures go through onFailure.
     */
    fun onSuccess()
}
