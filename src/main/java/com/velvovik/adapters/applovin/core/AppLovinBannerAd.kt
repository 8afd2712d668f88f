/*
 * Loads an AppLovin MAX banner, leaderboard or MREC view for a mediation banner request and
 * reports the result through the request held by AppLovinAdBase. loadAd maps the request's size id
 * to a MAX format and configures a MaxAdView with a layout, extra parameters and this object as
 * listener. It stores the view in adView and starts one load with auto-refresh stopped. MAX then
 * calls onAdLoaded, which checks that the loaded format matches the requested one, resizes the
 * view to the creative and passes this ad to the request. createView later returns that stored
 * view, and destroy clears it.
 */
package com.velvovik.adapters.applovin.core

import android.graphics.Color
import android.view.View

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.adapters.applovin.getFalseExtraKeys
import com.velvovik.adapters.applovin.getTrueExtraKeys
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

class AppLovinBannerAd(
    id: String
) : AppLovinAdBase(id), MediationBannerAd, MaxAdViewAdListener {

    /**
     * Set only by loadAd and cleared only by destroy. createView returns it, and onAdLoaded reads
     * a null here as a sign that the ad was destroyed before the load finished.
     */
    private var adView: MaxAdView? = null

    override fun destroy() {
        super.destroy()
        // The field is copied and nulled at once, so a second destroy finds null and does not post
        // another destroy for the same view.
        val holder = adView
        if (holder != null) {
            CASHandler.main { destroyAdView(holder) }
            adView = null
        }
    }

    private fun destroyAdView(holder: MaxAdView) {
        holder.destroy()
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // Relies on loadAd having stored a view; loadAd stores it before any load can report
        // success.
        return adView!!
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        prepareLoad(request)
        val bannerRequest = request.forBannerAd()
        // Size ids 0, 1 and 2 select BANNER, LEADER and MREC. Any other id fails the request and
        // returns before a view is built, so adView keeps its previous value.
        val format = when(bannerRequest.getAdSizeId()) {
            0 -> MaxAdFormat.BANNER
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> {
                request.onFailure(AdError(10, "Not supported ad size ${bannerRequest.getAdSize()}"))
                return
            }
        }
        val view = MaxAdView(unitId, format)
        view.setListener(this)
        view.setRevenueListener(this)
        view.setBackgroundColor(Color.TRANSPARENT)
        // Adaptive and inline sizes both get an adaptive layout and pass the requested width to
        // MAX. Inline sizes also pass the maximum height and the inline type. Every other size
        // uses a fixed layout with adaptive banners turned off.
        when {
            bannerRequest.getAdSize().isAdaptive() -> {
                view.layoutParams = bannerRequest.createAdaptiveAdLayout()
                view.setExtraParameter("adaptive_banner", "true")
                view.setLocalExtraParameter("adaptive_banner_width", bannerRequest.getAdSize().getWidth())
            }
            bannerRequest.getAdSize().isInline() -> {
                view.layoutParams = bannerRequest.createAdaptiveAdLayout()
                view.setExtraParameter("adaptive_banner", "true")
                view.setLocalExtraParameter("adaptive_banner_width", bannerRequest.getAdSize().getWidth())
                view.setLocalExtraParameter("inline_adaptive_banner_max_height", bannerRequest.getAdSize().getHeight())
                view.setLocalExtraParameter("adaptive_banner_type", "inline")
            }
            else -> {
                view.setExtraParameter("adaptive_banner", "false")
                view.layoutParams = bannerRequest.createAdLayout()
            }
        }

        view.setExtraParameter("force_banner", "true")
        view.setExtraParameter("disable_auto_retries", "true")
        view.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        view.setExtraParameter("disable_precache", "true")
        CAS.targetingOptions.getContentUrl()?.let {
            view.setExtraParameter("content_url", it)
        }

        request.getTrueExtraKeys()?.forEach { key ->
            view.setExtraParameter(key, "true")
        }
        request.getFalseExtraKeys()?.forEach { key ->
            view.setExtraParameter(key, "false")
        }

        // The view is stored before loading starts so that load callbacks find it. Stopping
        // auto-refresh means each request produces one load.
        adView = view
        view.stopAutoRefresh()
        view.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        val request = getRequest()
        if (request != null) {
            val format = ad.format
            val isMediumFormat = format == MaxAdFormat.MREC
            // For example, an MREC returned for a request that is not MEDIUM_RECTANGLE, or a
            // banner returned for a MEDIUM_RECTANGLE request, is reported as a failure and the ad
            // is destroyed. With no pending request the check is skipped.
            if (isMediumFormat != (request.format == AdFormat.MEDIUM_RECTANGLE)) {
                AdLoadReporter.reportFailure(
                    request, ad, AdError(
                        10,
                        "Incorrect format (${format.label}) loaded for (${request.format.name}) ad. " +
                                "Please verify if the ad unit ID (${unitId}) is assigned to the correct ad format."
                    )
                )
                destroy()
                return
            }
        }

        val holder = adView
        if (holder != null) {
            val size = ad.size
            // Converts the creative's dp size to pixels, then assigns the params back so the view
            // picks up the change.
            holder.layoutParams.apply {
                width = AppLovinSdkUtils.dpToPx(holder.context, size.width)
                height = AppLovinSdkUtils.dpToPx(holder.context, size.height)
                holder.layoutParams = this
            }
            // Success is sent only when the pending request is a banner request; super.onAdLoaded
            // runs in either case.
            val bannerRequest = getRequest() as? MediationBannerAdRequest
            super.onAdLoaded(ad)
            bannerRequest?.onSuccess(this)
        } else {
            AdLoadReporter.reportFailure(getRequest(), ad, AdError(0, "Ad loaded after View was destroyed"))
            destroy()
        }
    }

    override fun onAdCollapsed(ad: MaxAd) {
        getListener()?.onAdDismissed(this)
    }

    override fun onAdExpanded(ad: MaxAd) {
        getListener()?.onAdShowed(this)
    }

}
