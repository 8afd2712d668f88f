package com.velvovik.internal.services

import android.content.Context
import android.telephony.TelephonyManager
import org.json.JSONStringer
import java.util.Locale

/**
 * The user's country: from the mobile network, else the SIM, else the device locale.
 */
internal class GeoInfo {

    /** ISO 3166-1 alpha-2 code in upper case, e.g. "US". */
    val countryCode: String?
        get() {
            val app = ServiceLocator.contextService.applicationOrNull
            if (app != null) {
                try {
                    val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    // The network country is tried first, then the SIM. A value that is not
                    // exactly two characters, such as an empty one when there is no network, is
                    // skipped.
                    val code = telephony?.networkCountryIso?.takeIf { it.length == 2 }
                        ?: telephony?.simCountryIso?.takeIf { it.length == 2 }
                    if (code != null) return code.uppercase(Locale.ROOT)
                } catch (ignored: Throwable) {
                }
            }
            // The device locale may have no country; the result is then null.
            return Locale.getDefault().country.takeIf { it.length == 2 }?.uppercase(Locale.ROOT)
        }

    /** Writes the OpenRTB geo fields into the open geo object. */
    fun writeGeo(geo: JSONStringer) {
        val code = countryCode ?: return
        // OpenRTB takes the country as ISO 3166-1 alpha-3.
        val alpha3 = try {
            // For example "US" gives "USA". A code with no alpha-3 form throws, and then no
            // country is written.
            Locale("", code).isO3Country
        } catch (e: Throwable) {
            return
        }
        if (alpha3.isNotEmpty()) geo.key("country").value(alpha3)
    }
}
