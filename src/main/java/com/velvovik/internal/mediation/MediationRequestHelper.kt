/*
 * Creates ad requests, starts their loading and builds bid sources for the bidding source ids it
 * recognises. createRequest picks a screen or banner request type from the format. loadContent
 * attaches the callback, initializes the adapter and reports a render event, and it turns any
 * exception into a load failure on that same callback. createBidSource maps a source id to a
 * concrete bid source after applying remote settings to the adapter config. It also holds mutable
 * last CAS id and last-page ad fields, with no synchronization of its own.
 */
package com.velvovik.internal.mediation

import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.bidding.source.ChartboostBidSource
import com.velvovik.internal.bidding.source.ExchangeBidSource
import com.velvovik.internal.bidding.source.VungleBidSource
import com.velvovik.internal.bidding.source.YandexBidSource
import com.velvovik.internal.bidding.source.YsoBidSource
import com.velvovik.internal.content.AdLoadException
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.content.banner.BannerAdUnitRequest
import com.velvovik.internal.content.screen.RewardedAdContent
import com.velvovik.internal.content.screen.ScreenAdUnitRequest
import com.velvovik.internal.lastpagead.LastPageAdManager
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.api.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.LastPageAdContent

internal object MediationRequestHelper {

    val defaultData = MediationInfoImpl(AdapterRegistry.getDefaultInfo())

    var lastCasId: String = ""

    var lastPageAd: LastPageAdContent? = null

    var lastPageManager: LastPageAdManager? = null

    fun createRequest(format: AdFormat, casId: String): ContentAdRequest {
        // NATIVE and ad-view formats get a banner request, and every other format gets a screen
        // request.
        return if (!format.isAdView && format != AdFormat.NATIVE) {
            ScreenAdUnitRequest(format, casId)
        } else {
            BannerAdUnitRequest(format, casId)
        }
    }

    fun loadContent(request: ContentAdRequest, loader: MediationAdLoadCallback) {
        try {
            request.setLoadCallback(loader)
            request.initAdapter()
            // A rewarded loader is reported as REWARDED whatever format the request carries.
            val shownFormat =
                if (loader is RewardedAdContent) AdFormat.REWARDED else request.format
            // When no adapter is returned, the safe calls drop the event silently.
            ServiceLocator.getOrCreateAdapter(null, request.casId)
                ?.eventTracker?.onAdsRendered(0, shownFormat, null)
        } catch (e: Throwable) {
            // This also catches exceptions from setLoadCallback and initAdapter, and it wraps the
            // cause in an AdLoadException.
            loader.onAdLoadFailure(request, AdLoadException("Load ad content", e))
        }
    }

    fun createBidSource(
        request: ContentAdRequest,
        data: MediationInfoImpl,
        adapter: MediationAdapterBase,
        remoteData: RemoteData,
    ): OpenRtbRequest? {
        val config = adapter.config
        // Ids 1, 3, 15 and 25 give a bid source only when the adapter is integrated for this
        // request; otherwise they return null without applying settings. Ids not listed also give
        // null.
        return when (data.source.id) {
            1 -> {
                if (request.isAdapterIntegrated(config)) {
                    config.applySettings(remoteData, data)
                    ChartboostBidSource(data, request)
                } else null
            }
            3 -> {
                if (request.isAdapterIntegrated(config)) {
                    config.applySettings(remoteData, data)
                    VungleBidSource(data, request)
                } else null
            }
            15 -> {
                if (request.isAdapterIntegrated(config)) {
                    config.applySettings(remoteData, data)
                    YandexBidSource(
                        data, request, data.getStrParameter("endpoint")
                    )
                } else null
            }
            25 -> {
                if (request.isAdapterIntegrated(config)) {
                    config.applySettings(remoteData, data)
                    YsoBidSource(
                        data, request, data.getStrParameter("endpoint")
                    )
                } else null
            }
            // Id 8 always returns an exchange source; when the adapter is not integrated, it first
            // overwrites the request's unitId with data.unitId.
            8 -> {
                if (!request.isAdapterIntegrated(config))
                    request.unitId = data.unitId
                config.applySettings(remoteData, data)
                ExchangeBidSource(data, request, data.getStrParameter("endpoint"))
            }
            else -> null
        }
    }

    /**
     * Only for source 30, returns the leading letters of unitLabel in upper case, so "ab12" gives
     * "AB" and "9x" gives "". A label made only of letters, an empty label or a missing label
     * returns null, because no non-letter is found.
     */
    fun MediationAd.getLabelPrefix(): String? {
        if (sourceId == 30) {
            val unitLabel = extras?.unitLabel
            if (unitLabel != null) {
                for (i in unitLabel.indices) {
                    if (!unitLabel[i].isLetter()) {
                        return unitLabel.substring(0, i)
                            .uppercase()
                    }
                }
            }
        }
        return null
    }

}
