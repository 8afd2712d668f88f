/*
 * Loads and shows a Mintegral full-screen interstitial for one ad unit. loadAd uses the bid
 * handler when the request carries a bid response and the regular handler otherwise, registers
 * this object as listener, and starts the load. The first load callback then completes the stored
 * request and clears it. showScreen prefers a ready bid handler, then a ready regular handler, and
 * the later show, click and close callbacks go to the inherited listener. destroy detaches this
 * object from whichever handlers exist.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

internal class MintegralInterstitial(
    unitId: String,
    private val placementId: String?
) : MediationAdBase(23, unitId), MediationScreenAd,
    MediationAdLoaderWork, NewInterstitialListener {

    private var interstitialHandler: MBNewInterstitialHandler? = null
    private var bidInterstitialHandler: MBBidNewInterstitialHandler? = null
    /**
     * Completed by the first load callback and then cleared, so a duplicate callback reports
     * nothing.
     */
    private var pendingRequest: MediationScreenAdRequest? = null

    override fun destroy() {
        super.destroy()
        // Both handlers are checked because loadAd never clears the other field, so repeated loads
        // can leave both set.
        interstitialHandler?.let {
            interstitialHandler = null
            it.setInterstitialVideoListener(null)
        }
        bidInterstitialHandler?.let {
            bidInterstitialHandler = null
            it.setInterstitialVideoListener(null)
        }
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        pendingRequest = request.forScreenAd()
        // The floor serves as the initial cpm; the revenue precision is 1 on the bid path and 2 on
        // the regular path.
        setCostPerMille(request.floor)
        if (request.bidResponse != null) {
            setRevenuePrecision(1)
            bidInterstitialHandler = MBBidNewInterstitialHandler(
                request.context, placementId, unitId
            ).also {
                it.setInterstitialVideoListener(this)
                if (CAS.settings.mutedAdSounds) {
                    it.playVideoMute(1)
                }
                MintegralAdHelper.applyWatermark(request, it)
                // The listener, mute flag and watermark are all set before loading starts, so the
                // load callbacks reach this object.
                it.loadFromBid(request.bidResponse)
            }
        } else {
            setRevenuePrecision(2)
            interstitialHandler = MBNewInterstitialHandler(
                request.context, placementId, unitId
            ).also {
                it.setInterstitialVideoListener(this)
                if (CAS.settings.mutedAdSounds) {
                    it.playVideoMute(1)
                }
                MintegralAdHelper.applyWatermark(request, it)
                it.load()
            }
        }
    }

    override fun onResourceLoadSuccess(ids: MBridgeIds?) {
        // The creative id comes from the bid handler if it exists, otherwise from the regular
        // handler, and it is null if neither exists.
        setCreativeId(bidInterstitialHandler?.creativeIdWithUnitId
            ?: interstitialHandler?.creativeIdWithUnitId)
        pendingRequest?.onSuccess(this)
        pendingRequest = null
    }

    override fun onResourceLoadFail(ids: MBridgeIds?, msg: String?) {
        pendingRequest?.onFailure(MintegralAdHelper.toAdError(msg))
        pendingRequest = null
    }

    override fun showScreen(listener: MediationAdListener) {
        try {
            val bidHandler = bidInterstitialHandler
            // If a bid handler exists but is not ready, the regular handler is still tried.
            if (bidHandler != null && bidHandler.isBidReady) {
                bidHandler.showFromBid()
                return
            }
            val handler = interstitialHandler
            if (handler != null && handler.isReady) {
                handler.show()
                return
            }
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        } catch (e: Throwable) {
            listener.onAdFailedToShow(this, MintegralAdHelper.toAdError(e.message))
        }
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    override fun onAdShow(ids: MBridgeIds?) {
        // Impression, show-failure, dismiss and click events use the inherited listener property,
        // not the showScreen argument.
        listener?.onAdImpression(this)
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String?) {
        listener?.onAdFailedToShow(this, MintegralAdHelper.toAdError(msg))
    }

    /**
     * The reward variant of close is ignored; dismissal is reported only from onAdClose.
     */
    override fun onAdCloseWithNIReward(ids: MBridgeIds?, info: RewardInfo?) {
    }

    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo?) {
        listener?.onAdDismissed(this)
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onLoadCampaignSuccess(ids: MBridgeIds?) {
    }
}
