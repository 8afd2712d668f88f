/*
 * Builds the OpenRTB bid request for one exchange by overriding the JSONStringer hooks of
 * OpenRtbRequest, and passes the winning bid into the content request. The impression, video or
 * banner, user, app and native writers each run super first where they call it, then add keys of
 * their own. Each writer must leave the stringer at the same nesting depth it found, so every
 * object and array it opens it also closes. isTrackingAllowed narrows the base decision with the
 * first TCF purpose flag, and loadAdContent copies fields from currentBid before delegating to
 * super.
 */
package com.velvovik.internal.bidding.source

import android.preference.PreferenceManager
import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.consent.ConsentPrefs
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import org.json.JSONStringer

/**
 * A null endPoint falls back to the fixed exchange URL; the constant 5 is passed to the base
 * constructor unchanged.
 */
internal class ExchangeBidSource(
    data: MediationInfoImpl,
    request: ContentAdRequest,
    endPoint: String?
) : OpenRtbRequest(
    data, request, endPoint
        ?: "https://ssp-eu.exchange.example", 5
) {

    override fun loadAdContent(request: MediationAdContentRequest, price: Double, adapterId: Int) {
        // currentBid is read once into a local so the null check and every later use see the same
        // bid.
        val bid = currentBid
        if (bid != null) {
            bid.obj?.also {
                // opt puts null into the parameter when the bid object has no w or h.
                request.setParameter("cas_exchange_w", it.opt("w"))
                request.setParameter("cas_exchange_h", it.opt("h"))
            }
            // The loss notice URL is built with zero values and the literal \${AUCTION_LOSS} text
            // passed as an argument; the parameter is only set when a URL comes back.
            bid.getNoticeUrl("lurl", 0.0, 0.0, "\${AUCTION_LOSS}")?.also {
                request.setParameter("cas_loss_url", it)
            }
            (request as ContentAdRequest).bidResponse = bid.applyMacros(bid.adm, this.request.floor, price, "")
        }
        // super always runs, with or without a bid, so the request loads even when no bid
        // parameters were set.
        super.loadAdContent(request, price, adapterId)
    }

    override fun isTrackingAllowed(): Boolean {
        if (!super.isTrackingAllowed()) return false
        // Preferences are cached through a weak reference; when it has been cleared, they are
        // reopened from the application context and cached again.
        var prefs = ConsentPrefs.preferencesRef?.get()
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(ServiceLocator.contextService.application.applicationContext)
            ConsentPrefs.preferencesRef = WeakReference(prefs)
        }
        // The TCF purpose consents string holds one character per purpose, and the first character
        // is purpose one.
        val purposeConsents = prefs.getString("IABTCF_PurposeConsents", null)
        // Consent for the first TCF purpose: '0' denied, '1' granted, anything else unknown
        var purposeOne: Boolean? = null
        if (!purposeConsents.isNullOrEmpty()) {
            when (purposeConsents[0]) {
                '0' -> purposeOne = false
                '1' -> purposeOne = true
            }
        }
        // Only an explicit '0' refuses tracking. A value such as "0110" gives false, while "1011",
        // an empty string or a missing key all fall through to true.
        if (purposeOne == false) return false
        if (purposeOne == false && ServiceLocator.consentInfo.isAppliesGDPR) return false
        return true
    }

    override fun addImpression(imp: JSONStringer) {
        super.addImpression(imp)
        // These keys are written after super, so they land in the same impression object the base
        // class opened.
        imp.key("displaymanager").value("cas")
        imp.key("displaymanagerver").value(CAS.getSDKVersion())
        imp.key("clickBrowser").value(0L)
        // Only rewarded requests get ext.prebid.is_rewarded_inventory set to 1.
        if (request.format == AdFormat.REWARDED) {
            imp.key("ext").`object`()
                .key("prebid").`object`()
                .key("is_rewarded_inventory").value(1L)
                .endObject()
                .endObject()
        }
    }

    /**
     * Rewarded requests get a video object, and every other format gets a banner object, so an
     * impression carries one of the two and never both.
     */
    override fun addVideo(imp: JSONStringer) {
        if (request.format == AdFormat.REWARDED) {
            imp.key("video").`object`()
                .key("mimes").array()
                .value("video/mp4")
                .value("video/3gpp")
                .value("video/webm")
                .value("video/mkv")
                .endArray()
                .key("protocols").array()
                .value(2)
                .value(5)
                .endArray()
                .key("pos").value(7)
                .key("placement").value(5)
                .key("skip").value(0L)
                .key("playbackend").value(1L)
                .key("playbackmethod").array()
                .value(1)
                .endArray()
                .key("linearity").value(1L)
                .key("delivery").array()
                .value(3)
                .endArray()
            // writeScreenSize runs while the video object is still open, so whatever keys it
            // writes land inside video.
            writeScreenSize(imp)
            imp.key("maxbitrate").value(2500L)
                .key("minduration").value(5L)
                .key("maxduration").value(60L)
                .key("battr").array()
                .value(1)
                .value(2)
                .value(3)
                .value(4)
                .value(5)
                .value(8)
                .value(9)
                .value(10)
                .value(12)
                .value(13)
                .value(14)
                .value(17)
                .value(16)
                .endArray()
                .endObject()
        } else {
            // The format array holds one object, and its contents come only from writeScreenSize.
            imp.key("banner").`object`()
                .key("pos").value(7)
                .key("format").array()
                .`object`()
            // The first writeScreenSize call fills the single format entry.
            writeScreenSize(imp)
            imp.endObject()
                .endArray()
            // The second call writes the same size keys directly on the banner object, after the
            // format array is closed.
            writeScreenSize(imp)
            imp.key("api").array()
                .value(3)
                .value(5)
                .value(6)
                .value(7)
                .endArray()
                .key("battr").array()
                .value(1)
                .value(2)
                .value(3)
                .value(4)
                .value(5)
                .value(8)
                .value(9)
                .value(10)
                .value(12)
                .value(14)
                .value(17)
                .endArray()
                .endObject()
        }

    }

    override fun addUser(user: JSONStringer) {
        super.addUser(user)
        // The user ext object is written only when a consent string exists for this bidder.
        val consent = ServiceLocator.consentInfo.getConsentString("CASExchange")
        if (consent != null) {
            user.key("ext").`object`()
                .key("consent").value(consent)
                .endObject()
        }
    }

    override fun addApp(app: JSONStringer) {
        super.addApp(app)
        // The SDK version is nested under app.ext.cas, beside the version also sent as
        // displaymanagerver on the impression.
        app.key("ext").`object`()
            .key("cas").`object`()
            .key("ver").value(CAS.getSDKVersion())
            .endObject()
            .endObject()
    }

    override fun addBanner(request: MediationBannerAdRequest, banner: JSONStringer) {
        val size = request.adSize
        banner.key("api").array()
            .value(3)
            .value(5)
            .value(6)
            .value(7)
        // The api array is closed separately so the size branches below start from the banner
        // object level.
        banner.endArray()

        // For an adaptive or inline size, suppose findClosestSize returns 320x50: w and h become
        // 320 and 50, and format lists 320x50 followed by the requested size.
        if (size.isAdaptive || size.isInline) {
            val closest = size.findClosestSize()
            if (closest != null) {
                banner.key("w").value(closest.width)
                banner.key("h").value(closest.height)
                banner.key("format").array()
                    .`object`()
                    .key("w").value(closest.width)
                    .key("h").value(closest.height)
                    .endObject()
                    .`object`()
                    .key("w").value(size.width)
                    .key("h").value(size.height)
                    .endObject()
                    .endArray()
                // Returning here skips pos and battr, so adaptive and inline banners with a
                // closest match send neither.
                return
            }
        }
        // A fixed size, or an adaptive or inline size with no closest match, sends its own width
        // and height as the only format entry.
        banner.key("w").value(size.width)
        banner.key("h").value(size.height)
            .key("format").array()
            .`object`()
            .key("w").value(size.width)
            .key("h").value(size.height)
            .endObject()
            .endArray()
            .key("pos").value(5)
            .key("battr").array()
            .value(3)
            .value(4)
            .value(5)
            .value(6)
            .value(7)
            .value(8)
            .value(9)
            .value(10)
            .value(11)
            .value(12)
            .value(13)
            .value(14)
            .value(15)
            .endArray()
    }

    override fun addNative(request: MediationNativeAdRequest, imp: JSONStringer) {
        // The native request is sent as an escaped JSON string, not a nested object, and it
        // declares version 1.2 to match the ver key written after it.
        imp.key("native").`object`()
            .key("request").value(
                "{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1," +
                        "\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}]," +
                        "\"assets\":[" +
                        "{\"id\":1,\"title\":{\"len\":140}}," +
                        "{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}}," +
                        "{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}}," +
                        "{\"id\":4,\"data\":{\"type\":1,\"len\":25}}," +
                        "{\"id\":5,\"data\":{\"type\":2,\"len\":140}}," +
                        "{\"id\":6,\"data\":{\"type\":3}}," +
                        "{\"id\":7,\"data\":{\"type\":4}}," +
                        "{\"id\":8,\"data\":{\"type\":6}}," +
                        "{\"id\":9,\"data\":{\"type\":11,\"len\":25}}," +
                        "{\"id\":10,\"data\":{\"type\":12,\"len\":25}}" +
                        "]}}"
            )
            .key("ver").value("1.2")
            .endObject()
    }

}
