/*
 * Runs a Mintegral bid for one ad unit and reports the outcome to the mediation core as a bid.
 * loadAd stores the request and its context, builds a format-specific BidManager with a formatted
 * floor, and starts the bid with this object as listener. onSuccessed or onFailed then completes
 * the stored request once and clears it. The kept BidResponsed supplies the token through
 * bidResponse, and it later sends a win notice from loadAdContent or a loss notice from
 * noticeLoss, using the context saved in loadAd.
 */
package com.velvovik.adapters.mintegral

import android.content.Context

import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdBidRequest
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.mbridge.msdk.mbbid.common.BidResponsedEx
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.SplashBidRequestParams

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

internal class MintegralBidAd(
    private val format: AdFormat,
    unitId: String,
    private val placement: String?
) : MediationAdBase(23, unitId), MediationAdBid,
    MediationAdLoaderWork, BidListennning {

    private var context: Context? = null
    /**
     * Kept from a successful bid until noticeLoss clears it; bidResponse, the win notice and the
     * loss notice all read it.
     */
    private var bidResult: BidResponsed? = null
    /**
     * Set in loadAd and cleared by whichever bid callback fires first, so any later callback finds
     * null and reports nothing.
     */
    private var pendingRequest: MediationAdBidRequest? = null

    override val bidResponse: String?
        get() = bidResult?.bidToken

    override fun loadAd(request: MediationAdUnitRequest) {
        // The cast requires loadAd to receive a bid request; any other request type throws
        // ClassCastException.
        pendingRequest = (request as MediationAdBidRequest).also {
            this.context = it.context
        }
        // A positive floor is formatted with at most two decimals and a '.' separator whatever the
        // device locale, so 1.2345 becomes "1.23" and 0.5 becomes "0.5". A zero or negative floor
        // is sent as "0".
        val floor = if (request.floor > 0)
            DecimalFormat("#.##",
                DecimalFormatSymbols.getInstance(Locale.ENGLISH))
                .format(request.floor) else "0"

        // Ad view formats send the width and height of the requested banner size, app open uses
        // splash parameters, and every other format uses the plain constructor.
        val bidManager = when {
            format.isAdView -> {
                val adSize: AdSize = request.forBannerAd().adSize
                BidManager(
                    BannerBidRequestParams(placement, unitId, floor,
                        adSize.width, adSize.height)
                )
            }
            format == AdFormat.APP_OPEN -> BidManager(
                SplashBidRequestParams(placement, unitId, floor)
            )
            else -> BidManager(placement, unitId, floor)
        }
        bidManager.setBidListener(this)
        bidManager.bid()
    }

    override fun loadAdContent(request: MediationAdContentRequest, price: Double, adapterId: Int) {
        // The win notice is sent before content loading begins, and it is skipped if noticeLoss
        // already cleared the bid.
        bidResult?.sendWinNotice(context)
        // The placement is stored on the content request under a key built from format.field
        // followed by "_placement".
        request.setParameter("${format.field}_placement", placement)
        request.loadAdContent()
    }

    override fun noticeLoss(reason: Int, price: Double, winnerId: Int) {
        // Reason 2 is reported as won but not shown, and any other reason as price not highest.
        // Clearing bidResult afterwards makes bidResponse return null.
        val lossType = if (reason == 2)
            BidLossCode.bidWinButNotShow() else BidLossCode.bidPriceNotHighest()
        bidResult?.sendLossNotice(context, lossType)
        bidResult = null
    }

    override fun onFailed(msg: String?) {
        pendingRequest?.onFailure(MintegralAdHelper.toAdError(msg))
        pendingRequest = null
    }

    override fun onSuccessed(response: BidResponsed?) {
        // A success arriving after the request was already completed is ignored.
        val request = pendingRequest ?: return
        pendingRequest = null

        if (response == null) {
            request.onFailure(AdError(0, "Loaded null bid response"))
            return
        }
        bidResult = response
        var cpm = 0.0
        try {
            // If parsing the price fails, for example on non-numeric text, cpm stays 0.0 and the
            // bid still succeeds.
            cpm = response.price.toDouble()
        } catch (ignored: Throwable) {
        }
        setCostPerMille(cpm)
        // The creative id is only available on the extended response type.
        if (response is BidResponsedEx) {
            setCreativeId(response.cid)
        }
        setRevenuePrecision(1)
        request.onSuccess(this)
    }
}
