/*
 * Loads an IronSource banner through the legacy IronSource banner API and hands it to the
 * mediation layer as a view. loadAd must run first: it picks the banner size, sets container and
 * layout parameters, starts the load and stores the layout. createView returns that stored layout
 * and adds the impression listener. Ready callbacks report success to the stored request only
 * while the banner has no parent. destroy releases the SDK banner.
 */
package com.velvovik.adapters.ironsource.core

import android.view.View
import android.widget.FrameLayout
import com.velvovik.adapters.ironsource.BannerLayout
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISContainerParams
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener

class LegacyBannerAd : IronSourceAdBase(), MediationBannerAd, LevelPlayBannerListener {

    private var bannerView: BannerLayout? = null

    override fun createView(
        request: MediationBannerAdRequest,
        listener: MediationAdListener
    ): View {
        IronSource.addImpressionDataListener(this)
        // Throws NullPointerException if called before loadAd has stored a layout or after destroy
        // has cleared it.
        return bannerView!!
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        setRequest(request)
        val bannerRequest = request.forBannerAd()
        // For example, adSizeId 1 gives LARGE, 2 gives RECTANGLE, and 0 or any other value falls
        // back to BANNER.
        val adSize = when (bannerRequest.adSizeId) {
            1 -> ISBannerSize.LARGE
            2 -> ISBannerSize.RECTANGLE
            else -> ISBannerSize.BANNER
        }

        val containerParams: ISContainerParams
        // An adaptive request sizes the container from the requested width and height; otherwise
        // the container uses the chosen fixed size's own dimensions.
        if (bannerRequest.adSize.isAdaptive) {
            adSize.isAdaptive = true
            containerParams = ISContainerParams(
                bannerRequest.adSize.width, bannerRequest.adSize.height
            )
        } else {
            adSize.isAdaptive = false
            containerParams = ISContainerParams(
                adSize.width, adSize.height
            )
        }
        adSize.setContainerParams(containerParams)
        val bannerLayout = BannerLayout(request.contextService)
        bannerLayout.setBannerSize(adSize)
        bannerLayout.setLevelPlayBannerListener(this)
        val layoutParams = if (bannerRequest.adSize.isAdaptive) {
            bannerRequest.createAdaptiveAdLayout()
        } else {
            bannerRequest.createAdLayout()
        }
        // Only width and height are copied into new FrameLayout parameters; any other settings
        // from the request's layout object are dropped.
        bannerLayout.layoutParams = FrameLayout.LayoutParams(
            layoutParams.width, layoutParams.height
        )
        IronSource.loadBanner(bannerLayout)
        bannerView = bannerLayout
    }

    override fun destroy() {
        super.destroy()
        bannerView?.also {
            // The SDK destroy call is skipped for a layout that is already destroyed, but the
            // reference is cleared in either case.
            if (!it.isDestroyed) IronSource.destroyBanner(it)
            bannerView = null
        }
    }

    override fun onAdLoaded(info: AdInfo) {
        // A loaded callback goes through the same path as a ready callback, so both report in the
        // same way.
        onAdReady(info)
    }

    override fun onAdReady(info: AdInfo) {
        // Without a stored request, the method returns before the base class sees the ad info.
        val request = getRequest()?.forBannerAd() ?: return
        super.onAdReady(info)
        // Success is reported only while the banner has no parent, so a ready callback after the
        // view is attached does not report success again.
        if (bannerView?.parent == null) request.onSuccess(this)
    }

    override fun onAdScreenPresented(info: AdInfo) {

    }

    override fun onAdLeftApplication(info: AdInfo) {

    }

    override fun onAdScreenDismissed(info: AdInfo) {

    }

}
