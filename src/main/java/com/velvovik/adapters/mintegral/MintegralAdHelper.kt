/*
 * Adapts values between the Mintegral SDK and the mediation layer for the other adapter classes.
 * One method copies an optional request parameter into a handler's extra info as JSON. The other
 * turns a Mintegral error message into an AdError. Both are static so Java callers can use them
 * without an instance, and they keep no state, so they can be called in any order.
 */
package com.velvovik.adapters.mintegral

import android.util.Log

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.mbridge.msdk.out.BaseExtraInterfaceForHandler

import org.json.JSONException
import org.json.JSONObject

internal object MintegralAdHelper {

    @JvmStatic
    fun applyWatermark(request: MediationAdUnitRequest, handler: BaseExtraInterfaceForHandler) {
        try {
            // Only a non-null "google_watermark" parameter is forwarded, and it is sent as its
            // toString text; if the parameter is absent, the handler is left untouched.
            val watermark = request.getParameter("google_watermark")
            if (watermark != null) {
                handler.setExtraInfo(JSONObject().put("watermark", watermark.toString()))
            }
        } catch (e: JSONException) {
            // JSONObject.put can throw JSONException; the failure is only logged in debug mode and
            // the load goes on without a watermark.
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "${request.logTag}: Failed to apply watermark")
            }
        }
    }

    // Maps Mintegral error messages to CAS ad errors
    @JvmStatic
    fun toAdError(msg: String?): AdError {
        // Exact whole-message matches are tried first, and only unmatched messages reach the
        // substring checks below. For example, "has no bid" maps to NO_FILL by exact match, while
        // "load no ad: timeout" maps to NO_FILL through contains. Code 10 is used for unit, app
        // and placement configuration mismatches.
        return when (msg) {
            "init error",
            "EXCEPTION_IV_RECALLNET_INVALIDATE" -> AdError.NOT_INITIALIZED
            "EXCEPTION_APP_NOT_FOUND" -> AdError(10, "Can not find the appId")
            "EXCEPTION_SIGN_ERROR" -> AdError(10, "AppID and appKey do not match correctly")
            "EXCEPTION_UNIT_NOT_FOUND" -> AdError(10, "Can not find the unitID in dashboard")
            "unit not found app",
            "EXCEPTION_UNIT_NOT_FOUND_IN_APP" -> AdError(10, "Can not find the unitID of the appID")
            "EXCEPTION_UNIT_ADTYPE_ERROR" -> AdError(10, "The adtype of the unitID is wrong")
            "EXCEPTION_UNIT_BIDDING_TYPE_ERROR" -> AdError(10, "Bidding type is error，recreate a new unitID for bid")
            "EXCEPTION_FILTER_BY_PLACEMENTID_INCONSISTENT" -> AdError(10, "PlacementId is incorrect")
            "has no bid",
            "EXCEPTION_RETURN_EMPTY" -> AdError.NO_FILL
            "APP ALREADY INSTALLED" -> AdError(2, "APP ALREADY INSTALLED")
            else -> when {
                // A null message is treated as no fill, and this check has to come first so the
                // contains calls below see a non-null string.
                msg == null -> AdError.NO_FILL
                msg.contains("no ads available can show") ||
                        msg.contains("no ads available") ||
                        msg.contains("no server ads available") ||
                        msg.contains("no ads source") ||
                        msg.contains("load no ad")
                -> AdError.NO_FILL
                // "Network error" is a case-sensitive substring test, but "network exception" must
                // equal the whole message, ignoring case. So "NETWORK EXCEPTION" maps to
                // NO_CONNECTION, while "network exception: timeout" falls through to AdError(0,
                // msg).
                msg.contains("Network error")
                        || "network exception".equals(msg, true) -> AdError.NO_CONNECTION
                else -> AdError(0, msg)
            }
        }
    }
}
