/*
 * Builds an OpenRTB-style bid request as JSON for one ad unit and reports bid or ad results back
 * through the inherited result notifier. Each builder method writes one section into a shared
 * JSONStringer and returns it, so sections can be chained. Sections must be written in nesting
 * order: several methods open an object or array and leave closing to the caller or to another
 * method, as createImp and endImp do for the impression. Device, consent and blocking data come
 * from ServiceLocator, and user targeting comes from CAS.targetingOptions. getAdLoader chooses the
 * loader: the holder's loader, a preset bidding unit, or a bid fetched from an RTB adapter.
 */
package com.velvovik.internal.bidding

import android.os.Build
import android.util.Log

import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.content.banner.BannerAdUnitRequest
import com.velvovik.internal.services.DeviceTargeting
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.velvovik.mediation.core.MediationRtbAdapter
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.android.CAS

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

import kotlin.math.floor
import kotlin.math.roundToInt

import org.json.JSONStringer

/**
 * One request object serves banner, native, app-open, interstitial and rewarded formats, and the
 * format passed in is forwarded to the banner base class.
 */
internal class OpenRtbBidRequest(format: AdFormat, casId: String) :
    BannerAdUnitRequest(format, casId), BidRequest,
    MediationAppOpenAdRequest,
    MediationInterstitialAdRequest,
    MediationRewardedAdRequest {

    /**
     * When this is set and no ad holder exists yet, getAdLoader returns it directly instead of
     * asking the adapter to fetch a bid.
     */
    var biddingUnit: BiddingUnit? = null

    override fun getTargeting(): DeviceTargeting {
        return ServiceLocator.deviceTargeting
    }

    /**
     * Formats bidFloor with at most two fraction digits and no trailing zeros. English symbols
     * keep the decimal separator a dot under any default locale. For example, 0.456 gives "0.46"
     * here, while createImp writes a truncated 0.45.
     */
    override fun getFloorStr(): String {
        val otherSymbols =
            DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        val formatter = DecimalFormat("#.##", otherSymbols)
        return formatter.format(bidFloor)
    }

    /**
     * Both success callbacks report through notifyResult with a null error, so a bid and a loaded
     * screen ad share one result path.
     */
    override fun onSuccess(bid: MediationAdBid) {
        notifyResult(null, bid)
    }

    override fun onSuccess(ad: MediationScreenAd) {
        notifyResult(null, ad)
    }

    /**
     * The order is fixed. An existing ad holder defers to the base class, then a preset
     * biddingUnit is used, then an RTB adapter is asked for a bid with this request. Any other
     * adapter fails the request with error code 0 and yields no loader.
     */
    override fun getAdLoader(adapter: MediationAdapterBase): MediationAdLoader? {
        if (adHolder != null) {
            return super.getAdLoader(adapter)
        }
        biddingUnit?.let { return it }
        if (adapter is MediationRtbAdapter) {
            return adapter.fetchAdBid(this)
        }
        onFailure(AdError(0, "Fetch ad bid failed for not RTB adapter"))
        return null
    }

    /**
     * Written as both the request "id" in createBody and the impression "id" in createImp, and
     * returned by getAuctionId. It stays empty until assigned.
     */
    @JvmField
    var auctionId: String = ""

    /**
     * Maps the ad height to one of three fixed sizes. A height of 250 or more gives 300x250, 90 to
     * 249 gives 728x90, and anything lower gives 320x50. For example, a height of 100 gives
     * 728x90.
     */
    override fun appendBanner(content: JSONStringer): JSONStringer {
        val maxHeight = adSize.height
        when {
            maxHeight > 249 -> {
                content.keyValueThenKey("w", 300L, "h").value(250L)
            }

            maxHeight > 89 -> {
                content.keyValueThenKey("w", 728L, "h").value(90L)
            }

            else -> {
                content.keyValueThenKey("w", 320L, "h").value(50L)
            }
        }
        return content
    }

    /**
     * Writes the "request" key into source, builds the native payload in a separate stringer, and
     * stores its text as that key's value. Every asset is marked not required; the video asset is
     * added only when withVideo is true.
     */
    override fun appendNativeAd(withVideo: Boolean, source: JSONStringer): JSONStringer {
        val request = source.key("request")
        // The native request is sent as an embedded JSON string
        val native = JSONStringer()
            .`object`().key("native").`object`()
            .key("ver").value("1.2")
            .key("context").value(2L)
            .keyValueThenKey("contextsubtype", 20, "plcmttype")
            .value(11L)
            .keyValueThenKey("plcmtcnt", 1, "aurlsupport").value(0L)
            .keyValueThenKey("privacy", 1, "eventtrackers").array().`object`()
            .key("event").value(1L)
            .key("methods").array().value(1L).value(2L).endArray()

            .endObject().`object`()
            .keyValueThenKey("event", 2, "methods").array().value(1L)
            .endArray()
            .endObject().endArray()
            .key("assets").array()

        // Title asset, limited to 140 characters.
        native.`object`()
            .key("id").value(1L).key("required").value(0L)
            .key("title").`object`().key("len").value(140L)
            .endObject().endObject()

        // Image asset with a minimum size of 50x50.
        native.`object`()
            .key("id").value(2L).key("required").value(0L)
            .key("img").`object`().key("type").value(1L).key("hmin").value(50L)
            .key("wmin").value(50L)
            .endObject().endObject()

        // Image asset with a minimum size of 1115 wide by 627 high.
        native.`object`()
            .key("id").value(3L).key("required").value(0L)
            .key("img").`object`().key("type").value(3L).key("hmin").value(627L)
            .key("wmin").value(1115L)
            .endObject().endObject()

        native.`object`()
            .key("id").value(4L).key("required").value(0L)
            .key("data").`object`().key("type").value(1L).key("len").value(25L)
            .endObject().endObject()

        native.`object`()
            .key("id").value(5L).key("required").value(0L)
            .key("data").`object`().key("type").value(2L).key("len").value(140L)
            .endObject().endObject()

        native.`object`()
            .key("id").value(6L).key("required").value(0L)
            .key("data").`object`().key("type").value(3L)
            .endObject().endObject()

        native.`object`()
            .key("id").value(7L).key("required").value(0L)
            .key("data").`object`().key("type").value(4L)
            .endObject().endObject()

        native.`object`()
            .key("id").value(8L).key("required").value(0L)
            .key("data").`object`().key("type").value(6L)
            .endObject().endObject()

        native.`object`()
            .key("id").value(9L).key("required").value(0L)
            .key("data").`object`().key("type").value(11L).key("len").value(25L)
            .endObject().endObject()

        native.`object`()
            .key("id").value(10L).key("required").value(0L)
            .key("data").`object`().key("type").value(12L).key("len").value(25L)
            .endObject().endObject()

        // The video asset accepts only mp4 files lasting 5 to 60 seconds.
        if (withVideo) {
            native.`object`()
                .key("id").value(11L).key("required").value(0L)
                .key("video").`object`()
                .key("mimes").array().value("video/mp4").endArray()
                .keyValueThenKey("minduration", 5L, "maxduration").value(60L)
                .key("protocols").array()
                .value(2L).value(3L).value(5L).value(6L)
                .endArray()
                .endObject().endObject()
        }
        // Closes the assets array, then the native object and its wrapper object. These calls must
        // match the opens above, or toString returns incomplete JSON.
        native.endArray()
        native.endObject().endObject()
        // The payload goes in as a string, so it is escaped inside the outer JSON. "ver" is
        // written to the object the caller has open in source.
        request.value(native.toString()).key("ver").value("1.2")
        return source
    }

    /**
     * Opens the root object and returns it still open, so the later sections are appended inside
     * it. The auction type "at" is written only when auctionType is positive.
     */
    override fun createBody(auctionType: Int): JSONStringer {
        val json = JSONStringer()
            .`object`().key("id").value(auctionId)
        if (auctionType > 0) {
            json.key("at").value(auctionType.toLong())
        }

        val device = json.key("device").`object`() // device
        val geo = device.key("geo").`object`()
        // An explicit location writes lat, lon and accuracy with geo type 1. Without one, only an
        // ISO3 country is written, with type 2. If neither is known, geo stays an empty object.
        val deviceLocation = CAS.targetingOptions.location
        if (deviceLocation != null) {
            geo.key("lat").value(deviceLocation.latitude)
            geo.key("lon").value(deviceLocation.longitude)
            geo.key("accuracy").value(deviceLocation.accuracy)
            geo.key("type").value(1L)
        } else {
            val info = ServiceLocator.deviceTargeting
            info.countryIso3?.let {
                geo.key("country").value(it)
                geo.key("type").value(2L)
            }
        }
        geo.endObject()

        val info = ServiceLocator.deviceTargeting
        val consentInfo = ServiceLocator.consentInfo

        // "dnt" is always 0. IP addresses and the advertising id are written only when known.
        device.key("ua").value(info.userAgent)
            .keyValueThenKey("dnt", 0L, "lmt").value(info.lmt.toLong())
        info.ipAddress?.let {
            device.key("ip").value(it)
        }
        info.ipv6Address?.let {
            device.key("ipv6").value(it)
        }
        info.advertisingId?.let {
            device.key("ifa").value(it)
        }
        device.key("devicetype").value(info.deviceType).key("make").value(Build.MANUFACTURER)
            .key("model").value(Build.MODEL)
            .key("os").value("Android")
            .key("osv").value(Build.VERSION.RELEASE)
            .key("language").value(Locale.getDefault().language)
            .key("carrier").value(info.carrier)
            .key("connectiontype").value(
                ServiceLocator.connectionTypeProvider.getConnectionType().toLong()
            )
        // The hashed device id is left out when trackingMode is 1. createUser applies the same
        // check to the user id.
        if (consentInfo.trackingMode != 1) {
            info.dpidMd5?.let {
                device.key("dpidmd5").value(it)
            }
        }

        // Pixel width and height are written, with density as pxratio. The device "ext" object
        // opened at the end receives ifv.
        val displayMetrics = context.resources.displayMetrics

        device.key("w").value(displayMetrics.widthPixels).key("h")
            .value(displayMetrics.heightPixels).key("pxratio")
            .value(displayMetrics.density)
            .key("ppi").value(displayMetrics.densityDpi.toLong()).key("ext").`object`()

        info.ifv?.let {
            device.key("ifv").value(it)
        }

        // All of these variables point to one stringer, so nesting order alone decides what
        // closes. This call closes the device ext object, and the next one closes device.
        device.endObject()
        json.endObject() // device

        // coppa is written only when COPPA applicability is known. gdpr is always written as 1 or
        // 0. us_privacy is written only when CCPA applies.
        val regs = json.key("regs").`object`()
        val serviceLocator = ServiceLocator.instance
        consentInfo.isAppliesCOPPA?.let {
            regs.key("coppa").value(if (it) 1L else 0L)
        }
        regs.key("gdpr").value(if (consentInfo.isAppliesGDPR) 1L else 0L)
        if (consentInfo.isAppliesCCPA) {
            regs.key("us_privacy").value(consentInfo.usPrivacyString)
        }
        val ext = regs.key("ext").`object`()
        // The consent flag is written as the string "1" or "0", and only under the "gdpr"
        // framework when hasConsent(33) gives an answer.
        if (consentInfo.consentFramework == "gdpr") {
            consentInfo.hasConsent(33)?.let {
                ext.key("consent").value(if (it) "1" else "0")
            }
        }
        consentInfo.getConsentString("")?.let {
            ext.key("tcf_consent_string").value(it)
        }
        ext.endObject()

        regs.endObject()

        // Currency is fixed to USD and tmax to 4000.
        json.key("cur").array().value("USD").endArray()
            .key("tmax").value(4000L)

        if (serviceLocator.isTestMode()) {
            json.key("test").value(1L)
        }
        // Each block list becomes an array only when the list is non-null, so an empty list yields
        // an empty array.
        info.blockedCategories?.let { blocked ->
            val bcat = json.key("bcat").array()
            blocked.forEach {
                bcat.value(it)
            }
            bcat.endArray()
        }
        ServiceLocator.deviceTargeting.blockedAdvertisers?.let { blocked ->
            val badv = json.key("badv").array()
            blocked.forEach {
                badv.value(it)
            }
            badv.endArray()
        }
        ServiceLocator.deviceTargeting.blockedApps?.let { blocked ->
            val bapp = json.key("bapp").array()
            blocked.forEach {
                bapp.value(it)
            }
            bapp.endArray()
        }
        return json
    }

    /**
     * Closes the impression object and the "imp" array that createImp opened.
     */
    override fun endImp(source: JSONStringer): JSONStringer {
        source.endObject().endArray()
        return source
    }

    override fun appendScreenSize(source: JSONStringer): JSONStringer {
        val displayMetrics = context.resources.displayMetrics
        source.key("w").value(displayMetrics.widthPixels).key("h")
            .value(displayMetrics.heightPixels)
        return source
    }

    /**
     * Converts pixels to density-independent units and rounds them. For example, 1080 px at
     * density 2.625 is 411.43, which rounds to 411.
     */
    override fun appendScreenSizeDP(source: JSONStringer): JSONStringer {
        val displayMetrics = context.resources.displayMetrics
        source.key("w")
            .value((displayMetrics.widthPixels / displayMetrics.density).roundToInt())
            .key("h")
            .value((displayMetrics.heightPixels / displayMetrics.density).roundToInt())
        return source
    }

    override fun getAuctionId(): String {
        return auctionId
    }

    /**
     * Opens the "app" object and returns it still open. The id and publisher are skipped when
     * empty strings are passed. privacypolicy is always 1, and keywords are joined with ", ".
     */
    override fun createApp(id: String, publisherId: String, source: JSONStringer): JSONStringer {
        source.key("app").`object`()
        if (id.isNotEmpty()) {
            source.key("id").value(id)
        }
        if (publisherId.isNotEmpty()) {
            source.key("publisher").`object`()
                .key("id").value(publisherId)
                .endObject()
        }
        val packageName = context.applicationContext.packageName
        source.key("bundle").value(packageName)

        val info = ServiceLocator.deviceTargeting
        info.storeUrl?.let {
            source.key("storeurl").value(it)
        }
        source.key("privacypolicy").value(1L)

        info.appName?.let {
            source.key("name").value(it)
        }
        info.appVersion?.let {
            source.key("ver").value(it)
        }
        CAS.targetingOptions.keywords?.let {
            source.key("keywords").value(it.joinToString())
        }
        return source
    }

    override fun createImp(
        placementId: String,
        displayManager: String?,
        displayManagerVersion: String?,
        source: JSONStringer
    ): JSONStringer {
        // Opens the "imp" array and its single object, which endImp closes later.
        source.key("imp").array().`object`()
            .key("id").value(auctionId)
            .key("tagid").value(placementId)
        if (displayManager != null)
            source.key("displaymanager").value(displayManager)
        if (displayManagerVersion != null)
            source.key("displaymanagerver").value(displayManagerVersion)
        // The floor is truncated down to whole cents, not rounded. For example, 0.456 becomes
        // floor(45.6) / 100 = 0.45.
        source.key("bidfloor").value(floor(bidFloor * 100) / 100.0)
            .key("bidfloorcur").value("USD")
            .key("secure").value(
                ServiceLocator.deviceTargeting.secure.toLong()
            )
        return source
    }

    /**
     * Opens the "user" object and returns it still open. Only the nested ext object is closed
     * here.
     */
    override fun createUser(
        source: JSONStringer,
        vararg ext: Pair<String, Any>
    ): JSONStringer {
        source.key("user").`object`()
        if (ServiceLocator.consentInfo.trackingMode != 1) {
            val info = ServiceLocator.deviceTargeting
            // Takes the first non-null of the explicit user ID, the advertising id, ifv and the
            // hashed device id. If all are null, JSON null is written.
            source.key("id").value(
                CAS.targetingOptions.userID ?: info.advertisingId
                ?: info.ifv ?: info.dpidMd5
            )
        }

        val targetingOptions = CAS.targetingOptions
        // Gender is written only for the male and female constants; any other value omits the key.
        if (targetingOptions.gender == TargetingOptions.GENDER_MALE) {
            source.key("gender").value("M")
        } else if (targetingOptions.gender == TargetingOptions.GENDER_FEMALE) {
            source.key("gender").value("F")
        }
        // Year of birth is the current calendar year minus the age. For example, an age of 30
        // gives the current year minus 30. A failure is logged under the "CAS.AI" tag.
        if (targetingOptions.age > 0) {
            try {
                source.key("yob").value(
                    Calendar.getInstance().get(Calendar.YEAR) - targetingOptions.age
                )
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR, "CAS.AI",
                    "${getLogTag()}: Calculate User year of birth failed" + ThrowableFormatter.format(
                        e,
                        StringBuilder(": ")
                    )
                )
            }
        }
        // Receives the same gdpr consent flag as regs.ext, followed by every caller-supplied pair
        // in the order given.
        val userExt = source.key("ext").`object`()
        if (ServiceLocator.consentInfo.consentFramework == "gdpr") {
            ServiceLocator.consentInfo.hasConsent(33)
                ?.let {
                    userExt.key("consent").value(if (it) "1" else "0")
                }
        }
        ext.forEach {
            userExt.key(it.first).value(it.second)
        }
        userExt.endObject()
        return source
    }
}
