/*
 * Relays the Unity Ads token to a signal request; both null and empty tokens fail with AdError(0),
 * unlike the Pangle callback, which accepts an empty token.
 */
package com.velvovik.adapters.unity

import com.velvovik.mediation.core.MediationAdSignalRequest
import com.cleversolutions.ads.AdError
import com.unity3d.ads.IUnityAdsTokenListener

internal class UnitySignalListener(
    private val request: MediationAdSignalRequest
) : IUnityAdsTokenListener {
    override fun onUnityAdsTokenReady(token: String?) {
        if (token.isNullOrEmpty()) request.onFailure(AdError(0))
        else request.onSuccess(token)
    }
}
