/*
 * Drives one MaxNativeAdLoaderImpl for a mediation request. The init block registers this object
 * as the loader's revenue and native-ad listener and sets extra parameters. loadAd stores the
 * request and its local extras, and loadAdUI then starts the load. The pending request receives at
 * most one load result, because both result callbacks clear it. Loaded contents are kept as weak
 * references under lock, and the revenue, click and expiry callbacks find their content there by
 * MaxAd identity.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.impl.mediation.ads.MaxNativeAdLoaderImpl
import com.applovin.impl.u2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.getFalseExtraKeys
import com.velvovik.adapters.applovin.getTrueExtraKeys
import com.velvovik.adapters.applovin.removeWinningAd
import com.velvovik.adapters.applovin.reportWaterfall
import com.velvovik.adapters.applovin.coreSdk
import com.velvovik.adapters.applovin.toAdError
import com.velvovik.adapters.applovin.wrapper.NativeAdWrapper
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference

class AppLovinNativeLoader(
    request: MediationNativeAdRequest,
    sdk: AppLovinSdk
) : MaxNativeAdListener(),
    MaxAdRevenueListener,
    MediationAdLoaderWork, MediationAdLoaderUI {

    val unitId: String = request.unitId

    /**
     * Cleared by the first load result; a later result finds null and is dropped.
     */
    private var request: MediationNativeAdRequest? = request
    /**
     * Weak so that this list alone does not keep a content alive; findContent prunes cleared
     * entries.
     */
    private val loadedAds = ArrayList<WeakReference<MaxNativeAdContent>>()
    private val lock = Any()

    val loaderImpl: MaxNativeAdLoaderImpl = MaxNativeAdLoaderImpl(unitId, sdk.coreSdk)

    init {
        loaderImpl.setRevenueListener(this)
        loaderImpl.setNativeAdListener(this)

        CAS.targetingOptions.contentUrl?.let {
            loaderImpl.setExtraParameter("content_url", it)
        }
        // Keys from getTrueExtraKeys are sent with the string "true", and those from
        // getFalseExtraKeys with "false"; a null list adds nothing.
        request.getTrueExtraKeys()?.forEach {
            loaderImpl.setExtraParameter(it, "true")
        }
        request.getFalseExtraKeys()?.forEach {
            loaderImpl.setExtraParameter(it, "false")
        }
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        this.request = request.forNativeAd()
        loaderImpl.setLocalExtraParameter("admob_ad_choices_placement", this.request!!.adChoicesPlacement)
        loaderImpl.setLocalExtraParameter("cas_mute", this.request!!.isStartVideoMuted)
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        loaderImpl.loadAd(null)
    }

    /**
     * The impression is reported and signalled from the revenue callback, passing the wrapped
     * content when the native ad is a NativeAdWrapper, else null.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        findContent(ad)?.let {
            AdLoadReporter.reportImpression(it, ad, (ad.nativeAd as? NativeAdWrapper)?.getContent())
            it.listener?.onAdImpression(it)
        }
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        findContent(ad)?.let { it.listener?.onAdClicked(it) }
    }

    override fun onNativeAdExpired(ad: MaxAd) {
        findContent(ad)?.let { it.listener?.onAdExpired(it) }
    }

    override fun onNativeAdLoadFailed(id: String, error: MaxError) {
        // No pending request means a result was already delivered, so this failure is ignored.
        val request = request ?: return
        this.request = null
        request.onFailure(error.toAdError())
        error.waterfall?.reportWaterfall(request)
    }

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
        val request = request
        if (request == null) {
            // With no request to own it, the late ad is destroyed.
            loaderImpl.destroy(ad)
            return
        }

        this.request = null
        if (nativeAdView != null) {
            // A template view is only logged; the ad is still delivered through its native assets.
            Log.println(Log.WARN, "CAS.AI", "${request.logTag}: Loaded template ad")
        }

        val nativeAd = ad.nativeAd
        if (nativeAd == null) {
            AdLoadReporter.reportFailure(request, ad, AdError(0, "Loaded but Ad assets is nil"))
            loaderImpl.destroy(ad)
            return
        }

        val content = MaxNativeAdContent(nativeAd, ad, this)
        val networkAd = AdLoadReporter.createAd(ad.adUnitId, ad)
        AdLoadReporter.trackLoaded(content, ad, networkAd)

        // The winning ad is removed from the SDK's tracker only when an ad object was created and
        // the ad is a u2.
        if (networkAd != null && ad is u2<*>) {
            AdLoadReporter.getSdk()?.removeWinningAd(ad)
        }

        // Registered before onSuccess so that the callbacks that follow can find the content.
        synchronized(lock) {
            loadedAds.add(WeakReference(content))
        }

        request.onSuccess(content)

        ad.waterfall?.reportWaterfall(request)
    }

    // Finds the content of the given ad and drops references to released contents.
    private fun findContent(ad: MaxAd): MaxNativeAdContent? {
        var found: MaxNativeAdContent? = null
        synchronized(lock) {
            // The predicate yields the content's maxAd, which is null when the reference was
            // cleared or destroy ran, and such entries are removed; matching uses ===, so with
            // duplicates the last match is returned.
            loadedAds.removeAll {
                it.get()?.run {
                    val result = maxAd
                    if (result === ad) {
                        found = this
                    }
                    result
                } == null
            }
        }
        return found
    }
}
