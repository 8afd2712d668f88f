/*
 * Loads and shows a Mintegral rewarded video for one ad unit and grants the reward on close.
 * loadAd uses the bid handler when the request carries a bid response and the regular handler
 * otherwise, registers this object as listener, and starts the load. onVideoLoadSuccess or
 * onVideoLoadFail then completes the stored request once. showScreen prefers a ready bid handler,
 * then a ready regular handler, and the show, click and close callbacks go to the inherited
 * listener.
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
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

internal class MintegralRewardedVideo(
    unitId: String,
    private val placementId: String?
) : MediationAdBase(23, unitId), MediationScreenAd, MediationAdLoaderWork,
    RewardVideoListener {

    private var rewardVideoHandler: MBRewardVideoHandler? = null
    private var bidRewardVideoHandler: MBBidRewardVideoHandler? = null
    /**
     * Completed by the first video-load callback and then cleared, so a duplicate callback reports
     * nothing.
     */
    private var pendingRequest: MediationScreenAdRequest? = null

    override fun destroy() {
        super.destroy()
        // Both handlers are checked because loadAd never clears the other field, so repeated loads
        // can leave both set.
        rewardVideoHandler?.let {
            rewardVideoHandler = null
            it.setRewardVideoListener(null)
        }
        bidRewardVideoHandler?.let {
            bidRewardVideoHandler = null
            it.setRewardVideoListener(null)
        }
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        pendingRequest = request.forScreenAd()
        // The floor serves as the initial cpm; the revenue precision is 1 on the bid path and 2 on
        // the regular path.
        setCostPerMille(request.floor)
        if (request.bidResponse != null) {
            setRevenuePrecision(1)
            bidRewardVideoHandler = MBBidRewardVideoHandler(
                request.context, placementId, unitId
            ).also {
                it.setRewardVideoListener(this)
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
            rewardVideoHandler = MBRewardVideoHandler(
                request.context, placementId, unitId
            ).also {
                it.setRewardVideoListener(this)
                if (CAS.settings.mutedAdSounds) {
                    it.playVideoMute(1)
                }
                MintegralAdHelper.applyWatermark(request, it)
                it.load()
            }
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        try {
            val bidHandler = bidRewardVideoHandler
            // If a bid handler exists but is not ready, the regular handler is still tried.
            if (bidHandler != null && bidHandler.isBidReady) {
                bidHandler.showFromBid()
                return
            }
            val handler = rewardVideoHandler
            if (handler != null && handler.isReady) {
                handler.show()
                return
            }
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        } catch (e: Throwable) {
            listener.onAdFailedToShow(this, MintegralAdHelper.toAdError(e.message))
        }
    }

    override fun onVideoLoadSuccess(ids: MBridgeIds?) {
        // Success is reported only once the video itself has loaded; the creative id comes from
        // the bid handler first, then from the regular handler.
        setCreativeId(bidRewardVideoHandler?.creativeIdWithUnitId
            ?: rewardVideoHandler?.creativeIdWithUnitId)
        pendingRequest?.onSuccess(this)
        pendingRequest = null
    }

    /**
     * This earlier load stage is ignored so the request is not completed before the video is
     * ready.
     */
    override fun onLoadSuccess(ids: MBridgeIds?) {
    }

    override fun onVideoLoadFail(ids: MBridgeIds?, msg: String?) {
        pendingRequest?.onFailure(MintegralAdHelper.toAdError(msg))
        pendingRequest = null
    }

    override fun onAdShow(ids: MBridgeIds?) {
        // Impression, click and close events use the inherited listener property, not the
        // showScreen argument.
        listener?.onAdImpression(this)
    }

    override fun onShowFail(ids: MBridgeIds?, msg: String?) {
        listener?.onAdFailedToShow(this, MintegralAdHelper.toAdError(msg))
    }

    override fun onVideoAdClicked(ids: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onVideoComplete(ids: MBridgeIds?) {
    }

    override fun onEndcardShow(ids: MBridgeIds?) {
    }

    /**
     * The reward is granted only when info reports a complete view, and always before dismissal. A
     * skipped video reports only onAdDismissed.
     */
    override fun onAdClose(ids: MBridgeIds?, info: RewardInfo) {
        listener?.run {
            if (info.isCompleteView) {
                onUserEarnedReward(this@MintegralRewardedVideo)
            }
            onAdDismissed(this@MintegralRewardedVideo)
        }
    }
}
