/*
 * Builds the OpenRTB request for one bidding source by overriding the writer hooks of
 * OpenRtbRequest. Each hook receives the JSONStringer the base class is writing. addImpression and
 * addUser call super first and then append extra keys. addBanner writes only the size without
 * calling super, and addVideo and addNative write nothing. extractAdMarkup reads the ad markup out
 * of the returned bid's ext object.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import org.json.JSONStringer

/**
 * Builds an OpenRTB bid request for the Yandex exchange; a null endpoint falls back to the
 * built-in URL. The requests follow OpenRTB minor version 5.
 */
internal class YandexBidSource(
    info: MediationInfoImpl,
    request: ContentAdRequest,
    endpoint: String?
) : OpenRtbRequest(
    info,
    request,
    endpoint ?: "https://mobile.yandexadexchange.net/openbidding?ssp-id=YOUR_SSP_ID",
    5
) {

    override fun addImpression(imp: JSONStringer) {
        super.addImpression(imp)

        // Written after the base impression keys. Any ad-view format gives "banner", format values
        // 1 to 4 map to the four names below, and any other value writes an empty string.
        imp.key("ext").`object`()
            .key("ad_type")
            .value(
                if (request.format.isAdView) {
                    "banner"
                } else when (request.format.value) {
                    1 -> "interstitial"
                    2 -> "rewarded"
                    3 -> "appopenad"
                    4 -> "native"
                    else -> ""
                }
            )
            .endObject()
    }

    /**
     * Only w and h are written; super is not called here.
     */
    override fun addBanner(request: MediationBannerAdRequest, banner: JSONStringer) {
        banner.key("w").value(request.adSize.width)
        banner.key("h").value(request.adSize.height)
    }

    /**
     * Empty body without a super call, so this hook adds no video fields.
     */
    override fun addVideo(imp: JSONStringer) {
    }

    /**
     * Empty body without a super call, so this hook adds no native fields.
     */
    override fun addNative(request: MediationNativeAdRequest, imp: JSONStringer) {
    }

    /**
     * consent is written as 1 or 0 only when GDPR applies and hasConsent(33) is non-null. The TCF
     * string is written whenever it is non-null, whether or not GDPR applies.
     */
    override fun addRegsExt(regsExt: JSONStringer) {
        ServiceLocator.consentInfo.let { consent ->
            if (consent.isAppliesGDPR) {
                consent.hasConsent(33)?.let {
                    regsExt.key("consent")
                        .value(if (it) 1L else 0L)
                }
            }
            consent.getConsentString("")?.let {
                regsExt.key("tcf_consent_string").value(it)
            }
        }
    }

    override fun addUser(user: JSONStringer) {
        super.addUser(user)

        // Appends user.data as a one-element array holding one segment whose signal is signalData.
        user.key("data").array()
            .`object`()
            .key("segment")
            .array()
            .`object`()
            .key("signal")
            .value(signalData)
            .endObject()
            .endArray()
            .endObject()
            .endArray()
    }

    /**
     * Returns null when the bid object, its ext or the signaldata key is missing; a non-string
     * value is returned as its JSON text.
     */
    override fun extractAdMarkup(bid: BidResponse): String? {
        return bid.obj?.optJSONObject("ext")?.opt("signaldata")?.toString()
    }
}
