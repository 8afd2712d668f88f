package com.velvovik.internal.services

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.velvovik.mediation.MediationTargeting

/**
 * App and device data for bid requests, read from the system in [update]. Values this build has
 * no source for (advertising and vendor ids, the IP addresses, blocked lists) stay null.
 */
internal class DeviceTargeting : MediationTargeting {

    override var appName: String? = null
    var appVersion: String? = null
    var storeUrl: String? = null

    /**
     * The system's default HTTP agent; it may be null.
     */
    var userAgent: String? = System.getProperty("http.agent")

    /** OpenRTB device type: 4 phone, 5 tablet. */
    var deviceType = 4
    var hardwareVersion: String? = Build.HARDWARE
    var carrier: String? = null

    /** Mobile country and network code as "MCC-MNC". */
    var mccmnc: String? = null

    /** OpenRTB "lmt": 1 when ad tracking is limited. */
    var doNotTrack = 0

    /** 1 when the creatives must be served over https. */
    var secure = 1

    var advertisingId: String? = null
    var dpidMd5: String? = null
    var vendorId: String? = null
    var appSetIdScope = 0
    var ipAddress: String? = null
    var ipv6Address: String? = null

    var blockedCategories: List<String>? = null
    var blockedAdvertisers: List<String>? = null
    var blockedApps: List<String>? = null

    fun update(context: Context) {
        val packageName = context.packageName
        storeUrl = "https://play.google.com/store/apps/details?id=$packageName"
        // The store url is already set when this fails; on a failure the name and version keep
        // their previous values.
        try {
            val packageManager = context.packageManager
            appName = context.applicationInfo.loadLabel(packageManager).toString()
            appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        } catch (ignored: Throwable) {
        }
        // A smallest width of 600dp or more counts as a tablet, e.g. 720 gives 5 and 411 gives 4.
        deviceType = if (context.resources.configuration.smallestScreenWidthDp >= 600) 5 else 4
        try {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (telephony != null) {
                // An empty operator name is stored as null.
                carrier = telephony.networkOperatorName?.takeIf { it.isNotEmpty() }
                val operator = telephony.networkOperator
                // The first three digits are the country code, e.g. "310260" becomes "310-260".
                // Three characters or fewer leave the old value in place.
                if (operator != null && operator.length > 3) {
                    mccmnc = operator.substring(0, 3) + "-" + operator.substring(3)
                }
            }
        } catch (ignored: Throwable) {
        }
    }
}
