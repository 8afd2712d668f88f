/*
 * Supplies the Bigo adapters with the ext JSON string they attach to every loader, and maps Bigo
 * error codes to CAS errors. The ext string is either a per-request override or a JSON object
 * describing the mediation layer, which is built once and cached for the life of the process.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

import org.json.JSONStringer

internal object BigoUtils {

    /**
     * Empty means not yet built. Once built, it is reused for every request that has no
     * mediation_ext parameter.
     */
    private var cachedExt = ""

    fun buildExt(request: MediationAdUnitRequest): String {
        // A mediation_ext parameter always wins and is returned as a string without touching the
        // cache.
        request.getParameter("mediation_ext")?.let {
            return it.toString()
        }

        if (cachedExt.isEmpty()) {
            val stringer = JSONStringer()
            stringer.`object`().run {
                key("mediationName").value("cas")
                key("mediationVersion").value(CAS.getSDKVersion())
                key("adapterVersion").value("5.3.0.0")
            }.endObject()
            cachedExt = stringer.toString()
        }

        return cachedExt
    }

    // Maps Bigo SDK error codes to CAS errors
    fun toAdError(error: sg.bigo.ads.api.AdError): AdError {
        // Listed codes map to no fill, no connection, cap reached or expired, or to code 10 with
        // Bigo's message. Unlisted codes become code 0 with the message.
        return when (error.code) {
            1004 -> AdError.NO_FILL

            1003,
            1011,
            1025 -> AdError.NO_CONNECTION

            1017 -> AdError.REACHED_CAP
    
            2000 -> AdError.EXPIRED
    
            1001,
            1002,
            1007,
            1013,
            1014,
            1015,
            1016,
            1019,
            1100 -> AdError(10, error.message)

            else -> AdError(0, error.message)
        }
    }

}
