package com.velvovik.adapters.google

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

/**
 * Loads a native ad; the loaded ad is handed to the request as GoogleNativeAdContent, and its
 * clicks reach that content through this listener.
 */
internal class GoogleNativeLoader : GoogleAdLoaderListener(), NativeAd.OnNativeAdLoadedListener {

    override fun loadAdUI(request: MediationAdUnitRequest) {
        val nativeRequest = request.forNativeAd()
        // Set before the load starts, so onNativeAdLoaded finds the pending request.
        adRequest = request
        // The AdChoices placement comes from the request, and the other native options keep their
        // defaults.
        val options = NativeAdOptions.Builder()
            .setAdChoicesPlacement(nativeRequest.adChoicesPlacement)
            .build()
        AdLoader.Builder(request.contextService.context, request.unitId)
            .forNativeAd(this)
            .withAdListener(this)
            .withNativeAdOptions(options)
            .build()
            .loadAd(request.buildAdRequest(request.format))
    }

    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        // An ad that arrives after the request was settled is not used.
        val request = adRequest
        if (request == null) {
            nativeAd.destroy()
            return
        }
        val content = GoogleNativeAdContent(nativeAd, request.unitId)
        // setAd runs before success is reported, so clicks that reach this listener go to the new
        // content.
        setAd(content)
        request.forNativeAd().onSuccess(content)
    }
}
