/*
 * Specializes the shared full-screen controller for the app-open format. When remote data has no
 * loader for that format, a unit id shaped like a direct ad id is served through the direct
 * adapter. Each load result also reaches the request's app-open callback once, after the shared
 * handling runs.
 */
package com.velvovik.internal.content.screen

import android.content.Context
import android.util.Log
import com.velvovik.internal.content.AdRequestJob
import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.internal.mediation.InvalidMediationAdapter
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.mediation.RemoteData
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

internal class AppOpenAdContent(context: Context, casId: String) :
    ScreenAdBase(context, casId, AdFormat.APP_OPEN) {

    /**
     * Returns true only after configuring request with the direct adapter, and any false return
     * leaves request untouched. For example, a unit id "x/y" with no app-open loader takes the
     * direct path, while "xy" returns false.
     */
    override fun selectDirectLoader(data: RemoteData): Boolean {
        val format = request.format
        if (format != AdFormat.APP_OPEN) return false

        // Check is exist format loader
        if (data.getLoader(format) != null) return false

        // Check CAS ad unit can be a direct Ad ID
        val adUnitId = data.unitId
        if (adUnitId != null && adUnitId.contains('/')) {
            // Looks like a direct Ad ID for this format,
            // load Direct ad adapter
            val directInfo = AdapterInfo.getDirectInfo()
            val adapter = directInfo.createAdapter(true)
            if (adapter != InvalidMediationAdapter) {
                request.unitConfig = MediationInfoImpl(directInfo, "Direct", lvl = 12)
                request.unitId = adUnitId
                request.adapter = adapter
                return true
            } else {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: " + AdRequestJob.adapterIntegrationMessage(directInfo))
            }
        }
        return false
    }

    /**
     * Shared handling runs first. The app-open callback is then cleared, so it fires at most once
     * for each assignment; the same holds in onLoadedAd.
     */
    override fun onLoadFailed(error: AdError) {
        super.onLoadFailed(error)
        (request as ScreenAdUnitRequest).appOpenCallback?.onAdFailedToLoad(error)
        (request as ScreenAdUnitRequest).appOpenCallback = null
    }

    override fun onLoadedAd(ad: MediationAd) {
        super.onLoadedAd(ad)
        (request as ScreenAdUnitRequest).appOpenCallback?.onAdLoaded()
        (request as ScreenAdUnitRequest).appOpenCallback = null
    }
}
