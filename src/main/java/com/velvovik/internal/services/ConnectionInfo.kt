package com.velvovik.internal.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

/**
 * The device's network connection. When the system does not tell (no service or no permission)
 * the device counts as connected of unknown type.
 */
internal class ConnectionInfo {

    val isConnected: Boolean
        get() {
            // When the query throws (no application context, no permission), the device counts as
            // connected. Only a missing active network counts as offline.
            val info = try {
                activeNetwork() ?: return false
            } catch (e: Throwable) {
                return true
            }
            return info.isConnected
        }

    /**
     * The OpenRTB connection type: 0 unknown, 1 ethernet, 2 wifi, 3 cellular of unknown
     * generation, 4 2G, 5 3G, 6 4G, 7 5G.
     */
    @Suppress("DEPRECATION")
    fun connectionType(): Int {
        val info = try {
            activeNetwork()
        } catch (e: Throwable) {
            // A query that throws or finds no network gives 0, unknown.
            null
        } ?: return 0
        // A network that exists but is not connected also gives 0.
        if (!info.isConnected) return 0
        return when (info.type) {
            ConnectivityManager.TYPE_ETHERNET -> 1
            ConnectivityManager.TYPE_WIFI -> 2
            // Any mobile subtype not listed, including an unknown one, gives 3.
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> 4
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_EHRPD -> 5
                TelephonyManager.NETWORK_TYPE_LTE -> 6
                TelephonyManager.NETWORK_TYPE_NR -> 7
                else -> 3
            }
            else -> 0
        }
    }

    /** Throws when the system gives no answer, null when there is no network. */
    @Suppress("DEPRECATION")
    private fun activeNetwork(): NetworkInfo? {
        // This throws instead of returning null, so callers can tell "no answer" apart from "no
        // network".
        val app = ServiceLocator.contextService.applicationOrNull
            ?: throw IllegalStateException("Application context not found")
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo
    }
}
