/*
 * Bridges a mediation banner ad into an AppLovin MAX adapter by turning click, impression and
 * failure callbacks into MaxAdViewAdapterListener calls. When a load succeeds, it collects the
 * creative id and the requested size into an extras bundle. Then, on the main handler, it
 * registers itself as the ad's listener, builds the ad's view and hands that view to MAX.
 */
package com.velvovik.adapters.applovin.wrapper

import android.os.Bundle
import android.util.Log

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdNetwork

/**
 * Forwards events of a loaded [MediationBannerAd] to an AppLovin MAX ad view adapter listener.
 */
class AppLovinAdViewWrapper(
    private val listener: MaxAdViewAdapterListener,
    format: AdFormat
) : AppLovinAdFormatBase(format) {

    override fun onAdClicked(ad: MediationAd) {
        listener.onAdViewAdClicked()
    }

    override fun onAdImpression(ad: MediationAd) {
        listener.onAdViewAdDisplayed()
    }

    override fun onAdLoadFailed(error: MaxAdapterError) {
        listener.onAdViewAdLoadFailed(error)
    }

    override fun onAdDisplayFailed(error: MaxAdapterError, bundle: Bundle?) {
        listener.onAdViewAdDisplayFailed(error, bundle)
    }

    override fun onAdLoadSuccess(
        request: MediationAdUnitRequest,
        ad: MediationAd
    ) {
        val bannerRequest = request.forBannerAd()
        super.onAdLoadSuccess(request, ad)

        // The capacity matches the three possible keys: creative_id only when the ad reports one,
        // plus a width and height taken from the requested size rather than from the loaded
        // creative.
        val extraInfo = Bundle(3)
        ad.getCreativeId()?.let { creativeId ->
            extraInfo.putString("creative_id", creativeId)
        }
        extraInfo.putInt("ad_width", bannerRequest.getAdSize().getWidth())
        extraInfo.putInt("ad_height", bannerRequest.getAdSize().getHeight())

        CASHandler.main {
            try {
                ad.setListener(this)
                val adView = (ad as MediationBannerAd).createView(bannerRequest, this)
                listener.onAdViewAdLoaded(adView, extraInfo)
            } catch (e: Throwable) {
                // Source id 32 logs the ad's own source name; other ids use the network display
                // name.
                val sourceName = if (ad.getSourceId() == 32) ad.getSourceName()
                else AdNetwork.getDisplayName(ad.getSourceId())
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "$logTag > $sourceName: Create ad view failed: ${Log.getStackTraceString(e)}"
                )
                onAdLoadFailed(MaxAdapterError.INTERNAL_ERROR)
                ad.destroy()
            }
        }
    }

}
