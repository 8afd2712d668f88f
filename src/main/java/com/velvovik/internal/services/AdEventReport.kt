package com.velvovik.internal.services

import android.util.Log
import com.velvovik.mediation.MediationInfo
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

/**
 * A report of an ad event or integration fault of one network, written to the log when run.
 * [type] tells the kind, e.g. 4 a missing unit id, 8 a failed bid, 16 a load exception,
 * 32 a fallen revenue, 0x80 a show failure, 512 a failed "Core" adapter. [details] is the unit
 * when known.
 */
internal class AdEventReport(
    val type: Int,
    val casId: String,
    val error: AdError?,
    val sourceId: Int,
    val format: AdFormat,
    val details: Any?
) : Runnable {

    /**
     * Reports are written only in debug mode; otherwise running one does nothing.
     */
    override fun run() {
        if (!CAS.settings.debugMode) return
        val message = StringBuilder("Service: Report ").append(type)
            .append(" ").append(format.label)
            .append(" > ").append(AdNetwork.getDisplayName(sourceId))
        // A MediationInfo shows its identifier, and any other details show their toString.
        when (details) {
            null -> {}
            is MediationInfo -> message.append(" [").append(details.identifier).append("]")
            else -> message.append(" [").append(details).append("]")
        }
        if (error != null) message.append(": ").append(error.toString())
        // The id closes the line, so reports of different ids can be told apart.
        message.append(" (").append(casId).append(")")
        Log.println(Log.DEBUG, "CAS.AI", message.toString())
    }
}
