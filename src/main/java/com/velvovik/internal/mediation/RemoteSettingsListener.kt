package com.velvovik.internal.mediation

/**
 * Takes the values of the main adapter's settings that it applies, once they are loaded.
 */
internal interface RemoteSettingsListener {
    /**
     * Gets the adapter itself; the listener reads the values it needs from it.
     */
    fun applyRemoteSettings(adapter: MainAdAdapter)
}
