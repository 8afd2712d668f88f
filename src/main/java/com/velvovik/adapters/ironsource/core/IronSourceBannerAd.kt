/*
 * Wraps a LevelPlay banner view as a mediation banner ad. Building the object both creates the
 * view and starts its load, then pauses auto refresh. LevelPlay callbacks arrive here: the load
 * result goes to the pending request, while clicks and display failures go to the inherited
 * listener. The auction id from load or display is kept so that impression data can be tagged with
 * it. That data comes through the global IronSource impression listener, which createView
 * registers and destroy removes.
 */
package com.velvovik.adapters.ironsource.core

import android.view.View
import com.velvovik.adapters.ironsource.IronSourceAdHelper.applyAdInfo
import com.velvovik.adapters.ironsource.IronSourceAdHelper.applyImpression
import com.velvovik.adapters.ironsource.IronSourceAdHelper.toAdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

internal class IronSourceBannerAd(
    request: MediationBannerAdRequest,
    adSize: LevelPlayAdSize
) : MediationAdBase(), MediationBannerAd, MediationAdLoader,
    LevelPlayBannerAdViewListener, ImpressionDataListener {

    /**
     * Pending load request, cleared after the first success so that later loads of the same view
     * do not report to it again.
     */
    private var bannerRequest: MediationBannerAdRequest? = request

    private var auctionId: String = ""

    /**
     * Property initializers run before init, so loadAd is called here before auto refresh is
     * paused below.
     */
    private val bannerView = LevelPlayBannerAdView(request.context, request.unitId).apply {
        setAdSize(adSize)
        setBannerListener(this@IronSourceBannerAd)
    }.also { it.loadAd() }

    init {
        bannerView.pauseAutoRefresh()
    }

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        // Impression tracking starts when the view is handed out, and destroy unregisters it.
        IronSource.addImpressionDataListener(this)
        return bannerView
    }

    override fun destroy() {
        super.destroy()
        IronSource.removeImpressionDataListener(this)
        bannerView.destroy()
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        listener?.onAdClicked(this)
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        listener?.onAdFailedToShow(this, error.toAdError())
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // A displayed ad may differ from the one loaded, so the auction id and ad info are
        // refreshed here too.
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo)
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        bannerRequest?.onFailure(error.toAdError())
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        auctionId = adInfo.auctionId
        applyAdInfo(adInfo)
        bannerRequest?.onSuccess(this)
        bannerRequest = null
    }

    override fun onImpressionSuccess(data: ImpressionData?) {
        applyImpression(data, auctionId)
    }
}
