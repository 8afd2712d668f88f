/*
 * Pangle helpers: one copies a request parameter into Pangle's user data, the other maps Pangle
 * error codes to mediation errors.
 */
package com.velvovik.adapters.pangle

import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.velvovik.mediation.core.MediationAdRequest
import com.cleversolutions.ads.AdError

/**
 * Nothing is set when the parameter is absent; any other value is sent as its toString text.
 */
internal fun MediationAdRequest.applyUserData() {
    val userData = getParameter("pag_config_user_data")
    if (userData != null) PAGConfig.setUserData(userData.toString())
}

/**
 * Example: 40005 falls in 40000 until 40035 and becomes AdError(10, message); an unlisted code
 * such as 123 becomes AdError(0) with "message Code: 123", or "null Code: 123" when message is
 * null.
 */
internal fun Int.toAdError(message: String?): AdError = when (this) {
    -16 -> AdError.NO_FILL
    -11 -> AdError.EXPIRED
    -2 -> AdError.NO_CONNECTION
    10000 -> AdError.NOT_INITIALIZED
    20001 -> AdError.NO_FILL
    601, 602 -> AdError.NO_CONNECTION
    in 40000 until 40035 -> AdError(10, message)
    else -> AdError(0, message + " Code: " + this)
}
