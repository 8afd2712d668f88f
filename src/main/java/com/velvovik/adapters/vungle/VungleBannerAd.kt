/*
 * Loads and shows a Vungle banner for the mediation core. loadAdUI builds the VungleBannerView,
 * sizes it, makes this object its listener and starts the load with the bid response. The result
 * then reaches the stored banner request through onAdLoaded or onAdFailedToLoad. createView
 * returns that same view, so it must come after loadAdUI. destroy detaches the listener and
 * finishes the view through CASHandler.main. Click, impression and play-failure callbacks go to
 * the listener held by the base class.
 */
package com.velvovik.adapters.vungle

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.base.CASHandler
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class VungleBannerAd : MediationAdBase(), BannerAdListener, MediationBannerAd, MediationAdLoaderUI {

    private var bannerView: VungleBannerView? = null
    /**
     * Kept only until the first load result, then cleared, so no later callback can report to the
     * request again.
     */
    private var bannerRequest: MediationBannerAdRequest? = null

    override fun loadAdUI(request: MediationAdUnitRequest) {
        val bannerRequest = request.forBannerAd()
        this.bannerRequest = bannerRequest
        // adSizeId 1 gives a leaderboard, 2 an MREC, and any other value a standard banner.
        val adSize = when (bannerRequest.adSizeId) {
            1 -> VungleAdSize.BANNER_LEADERBOARD
            2 -> VungleAdSize.MREC
            else -> VungleAdSize.BANNER
        }
        // The listener is set before load so that the load result reaches this object.
        bannerView = VungleBannerView(request.context, request.unitId, adSize).apply {
            adListener = this@VungleBannerAd
            layoutParams = bannerRequest.createAdLayout()
            load(request.bidResponse)
        }
    }

    /**
     * Throws if called before loadAdUI or after destroy, because bannerView is null then.
     */
    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View = bannerView!!

    override fun destroy() {
        super.destroy()
        bannerView?.let {
            // The field is cleared at once, so a second destroy call finds null and does nothing.
            bannerView = null
            it.adListener = null
            // finishAd runs through CASHandler.main only after the listener is detached, so a
            // finishing view sends no events here.
            CASHandler.main {
                finishBannerView(it)
            }
        }
    }

    private fun finishBannerView(view: VungleBannerView) {
        view.finishAd()
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        creativeId = baseAd.creativeId
        bannerRequest?.onSuccess(this)
        bannerRequest = null
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        bannerRequest?.onFailure(adError.toAdError())
        bannerRequest = null
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailedToShow(this, adError.toAdError())
    }

    override fun onAdStart(baseAd: BaseAd) {
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }
}
