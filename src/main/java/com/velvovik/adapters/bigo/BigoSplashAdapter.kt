/*
 * Loads a Bigo splash ad for a mediation request and wraps it as a BigoSplashAd for the request's
 * screen-ad form. The slot request also carries the app's logo and name, plus an optional bid and
 * the shared ext string. The base-typed overrides cast to splash types and throw
 * ClassCastException for any other ad type.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest

import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

internal class BigoSplashAdapter(
    placementId: String
) : BigoAdapterBase(placementId) {

    override fun createAd(ad: Ad): MediationAd {
        return createAd(ad as SplashAd)
    }

    fun createAd(ad: SplashAd): BigoSplashAd {
        return BigoSplashAd(ad, unitId)
    }

    override fun notifySuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        notifySuccess(request, ad as BigoSplashAd)
    }

    fun notifySuccess(request: MediationAdUnitRequest, ad: BigoSplashAd) {
        request.forScreenAd().onSuccess(ad)
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        super.loadAd(request)

        // The logo is the application's logo resource id from ApplicationInfo, which is 0 when
        // none is declared. The name comes from the request targeting.
        val builder = SplashAdRequest.Builder().withSlotId(unitId)
            .withAppLogo(request.context.applicationInfo.logo)
            .withAppName(request.getTargeting().appName)
        // A bid is attached only when the bid response is present and non-empty.
        request.bidResponse?.let {
            if (it.isNotEmpty()) {
                builder.withBid(request.bidResponse)
            }
        }
        SplashAdLoader.Builder()
            .withAdLoadListener(this)
            .withExt(BigoUtils.buildExt(request))
            .build().loadAd(builder.build())
    }

}
