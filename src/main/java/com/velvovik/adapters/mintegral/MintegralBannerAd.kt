/*
 * Adapts a Mintegral MBBannerView to the mediation banner contract. loadAd must run before
 * createView. It builds and configures the view, stores it with the pending request, and loads
 * either from a bid response or directly. Load callbacks settle the request once and then clear
 * it. Click, impression and full-screen callbacks go to the inherited listener. destroy drops the
 * view reference and hands its release to CASHandler.main.
 */
package com.velvovik.adapters.mintegral

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralBannerAd(
    unitId: String,
    private val placementId: String?
) : MediationAdBase(23, unitId),
    MediationBannerAd, MediationAdLoaderWork, BannerAdListener {

    private var bannerView: MBBannerView? = null
    private var bannerRequest: MediationBannerAdRequest? = null

    /**
     * The banner's full-screen open and close callbacks map to the shown and dismissed events.
     */
    override fun closeFullScreen(campaignInfo: MBridgeIds?) {
        listener?.onAdDismissed(this)
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Throws if loadAd has not created the view yet, or if destroy has already cleared it.
        return bannerView!!
    }

    override fun destroy() {
        super.destroy()
        val view = bannerView ?: return

        // Clearing the field first makes a second destroy return early instead of releasing the
        // same view twice.
        bannerView = null
        CASHandler.main { releaseView(view) }
    }

    private fun releaseView(bannerView: MBBannerView) {
        bannerView.release()
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        val bannerRequest = request.forBannerAd()
        this.bannerRequest = bannerRequest
        // The request floor is recorded as this ad's cost per mille.
        setCostPerMille(request.floor)
        setRevenuePrecision(1)

        val mbSize = BannerSize(
            5, bannerRequest.adSize.width, bannerRequest.adSize.height
        )
        val bannerView = MBBannerView(request.context)
        bannerView.visibility = View.GONE
        bannerView.init(mbSize, placementId, unitId)
        bannerView.setRefreshTime(0)
        bannerView.setAllowShowCloseBtn(false)
        bannerView.setBannerAdListener(this)
        bannerView.layoutParams = bannerRequest.createAdaptiveAdLayout()
        MintegralAdHelper.applyWatermark(request, bannerView)
        this.bannerView = bannerView
        // A non-null bid response switches the load to loadFromBid.
        if (request.bidResponse != null) {
            bannerView.loadFromBid(request.bidResponse)
        } else bannerView.load()
    }

    override fun onClick(campaignInfo: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onCloseBanner(campaignInfo: MBridgeIds?) {
    }

    override fun onLeaveApp(campaignInfo: MBridgeIds?) {
    }

    /**
     * Failure and success each report once: the request is cleared so that a later callback cannot
     * settle it again.
     */
    override fun onLoadFailed(campaignInfo: MBridgeIds?, errorMsg: String?) {
        bannerRequest?.onFailure(MintegralAdHelper.toAdError(errorMsg))
        bannerRequest = null
    }

    override fun onLoadSuccessed(campaignInfo: MBridgeIds?) {
        // The creative id is read from the view after load and set before success is reported, so
        // the consumer sees it already set.
        setCreativeId(bannerView?.creativeIdWithUnitId)
        bannerRequest?.onSuccess(this)
        bannerRequest = null
    }

    override fun onLogImpression(campaignInfo: MBridgeIds?) {
        listener?.onAdImpression(this)
    }

    override fun showFullScreen(campaignInfo: MBridgeIds?) {
        listener?.onAdShowed(this)
    }

}
