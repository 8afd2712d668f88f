/*
 * Adapts a LevelPlay rewarded ad to the mediation screen-ad interfaces and mirrors the
 * interstitial adapter. Loading starts in the constructor. The first load success or failure is
 * delivered to the pending request, which is then discarded, and display-time events go to the
 * base-class listener. Load, display and info-change callbacks refresh the stored auction id and
 * ad info. The impression listener is added when showing and removed on destroy, and impressions
 * are reported with the last auction id seen.
 */
package com.velvovik.adapters.ironsource.core

import com.velvovik.adapters.ironsource.IronSourceAdHelper.applyAdInfo
import com.velvovik.adapters.ironsource.IronSourceAdHelper.applyImpression
import com.velvovik.adapters.ironsource.IronSourceAdHelper.toAdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

class IronSourceRewardedAd(request: MediationScreenAdRequest) : MediationAdBase(),
    MediationAdLoader, MediationScreenAd, LevelPlayRewardedAdListener, ImpressionDataListener {

    /**
     * Cleared after the first load outcome, so success or failure reaches the request at most
     * once.
     */
    private var adRequest: MediationScreenAdRequest? = request
    private val rewardedAd = LevelPlayRewardedAd(request.unitId)
    /**
     * Stays empty until a load, display or info-change callback supplies an auction id, and is
     * sent with each impression.
     */
    private var auctionId = ""

    init {
        rewardedAd.setListener(this)
        // The listener is attached before loadAd, so no load callback is missed.
        rewardedAd.loadAd()
    }

    override fun destroy() {
        super.destroy()
        // Removes the impression listener that showScreen adds; this also runs when the ad was
        // never shown.
        IronSource.removeImpressionDataListener(this)
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        listener?.onAdDismissed(this)
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo)
        listener?.onAdShowed(this)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        adRequest?.onFailure(error.toAdError())
        adRequest = null
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo)
        // After success the request is nulled, so later onAdLoaded calls only refresh ad info.
        adRequest?.onSuccess(this)
        adRequest = null
    }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        // Only the reward event is forwarded; the reward's amount and name and the ad info are not
        // passed on.
        listener?.onUserEarnedReward(this)
    }

    override fun onImpressionSuccess(data: ImpressionData?) {
        applyImpression(data, auctionId)
    }

    override fun showScreen(listener: MediationAdListener) {
        if (rewardedAd.isAdReady()) {
            // With no UI context, the method returns silently, without a failure callback and
            // without adding the impression listener.
            val activity = listener.requireUIContext(this) ?: return
            IronSource.addImpressionDataListener(this)
            rewardedAd.setListener(this)
            rewardedAd.showAd(activity)
        } else {
            // Reports NOT_READY through the listener passed in, not the stored base-class
            // listener.
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }
}
