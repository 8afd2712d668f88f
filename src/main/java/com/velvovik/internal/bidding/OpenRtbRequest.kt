/*
 * Builds an OpenRTB-style bid request as JSON and posts it to a bid endpoint using the request
 * plumbing inherited from HttpBidRequest. requestBid writes the whole body through one
 * JSONStringer in a fixed order: auction fields, imp, app, user, regs, device, then the block
 * lists. It calls open hooks for the impression, app, user and regs.ext parts, so subclasses can
 * change those pieces without changing the layout. Consent, geo, device and targeting values are
 * read from ServiceLocator and CAS while the body is built, and the finished string goes to
 * BidCallTask.
 */
package com.velvovik.internal.bidding

import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.consent.ConsentPrefs
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.services.BidCallTask
import com.velvovik.internal.services.IdGenerator
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.TargetingOptions
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import kotlin.math.floor
import kotlin.math.roundToInt
import okhttp3.RequestBody
import org.json.JSONStringer

/**
 * Subclasses override the open add* hooks. Each hook gets a JSONStringer already placed inside its
 * object, and any object or array it opens must be closed again, because the caller closes the
 * enclosing scope as soon as the hook returns.
 */
internal abstract class OpenRtbRequest(
    data: MediationInfoImpl,
    request: ContentAdRequest,
    endpoint: String,
    version: Int
) : HttpBidRequest(data, request, endpoint, version) {

    /**
     * JSONStringer throws if keys, values and begin/end calls come out of order. Any field added
     * here must keep every `object`/array call paired with its end call.
     */
    final override fun requestBid(endpoint: String) {
        val body = JSONStringer().`object`()
            .key("id").value(auctionId)
        body.key("at").value(1L)
        body.key("tmax").value(4000L)
        body.key("cur").array().value("USD").endArray()
        // Outside test mode the "test" key is left out entirely rather than written as 0.
        if (ServiceLocator.isTestMode)
            body.key("test").value(1L)
        // "imp" always holds exactly one impression object, which addImpression fills.
        body.key("imp").array().`object`()
        addImpression(body)
        body.endObject().endArray()

        body.key("app").`object`()
        addApp(body)
        body.endObject()

        body.key("user").`object`()
        addUser(body)
        body.endObject()

        // regsObject, geoObject, deviceObject and the other locals are all the same stringer as
        // body; the names only mark which scope is open.
        val regsObject = body.key("regs").`object`()
        val consentInfo = ServiceLocator.consentInfo

        // A null COPPA flag leaves "coppa" out, while "gdpr" below is always written as 1 or 0.
        consentInfo.isAppliesCOPPA?.let { coppa ->
            regsObject.key("coppa").value(if (coppa) 1L else 0L)
        }
        val appliesGDPR = consentInfo.isAppliesGDPR
        regsObject.key("gdpr").value(if (appliesGDPR) 1L else 0L)

        // IAB GPP values are stored in the default shared preferences, cached by a weak reference
        val preferences = ConsentPrefs.preferencesRef?.get()
            ?: PreferenceManager.getDefaultSharedPreferences(
                ServiceLocator.contextService.application.applicationContext
            ).also { ConsentPrefs.preferencesRef = WeakReference(it) }
        // "gpp" and "gpp_sid" are only sent when a GPP string is stored; without one, the SID
        // preference is not read.
        preferences.getString("IABGPP_HDR_GppString", null)?.let { gppString ->
            regsObject.key("gpp").value(gppString)
            val sidPreferences = ConsentPrefs.preferencesRef?.get()
                ?: PreferenceManager.getDefaultSharedPreferences(
                    ServiceLocator.contextService.application.applicationContext
                ).also { ConsentPrefs.preferencesRef = WeakReference(it) }
            // The SID string is split on underscores and non-numeric parts are dropped. For
            // example, "2_6" gives [2, 6] and "2_x" gives [2].
            val gppSid = sidPreferences.getString("IABGPP_GppSID", null)
                ?.split('_')
                ?.mapNotNull { it.toIntOrNull() }
            // If no numeric SID remains, no "gpp_sid" key is written, so the stringer never gets a
            // key without a value.
            if (!gppSid.isNullOrEmpty()) {
                val gppSidArray = regsObject.key("gpp_sid").array()
                gppSid.forEach { currentValue ->
                    gppSidArray.value(currentValue)
                }
                gppSidArray.endArray()
            }
        }

        // The US privacy string is only looked up when CCPA applies, and the same value is written
        // both at regs level and in regs.ext.
        val usPrivacy = if (consentInfo.isAppliesCCPA) consentInfo.getUSPrivacyString() else null
        usPrivacy?.let { privacy ->
            regsObject.key("us_privacy").value(privacy)
        }

        // The GDPR flag is repeated inside regs.ext. Subclasses can then append their own fields
        // through addRegsExt before the ext object is closed.
        val regsExt = regsObject.key("ext").`object`()
        regsExt.key("gdpr").value(if (appliesGDPR) 1L else 0L)
        usPrivacy?.let {
            regsExt.key("us_privacy").value(it)
        }
        addRegsExt(regsExt)
        regsExt.endObject()

        regsObject.endObject()

        val deviceObject = body.key("device").`object`()
        val geoObject = deviceObject.key("geo").`object`()
        ServiceLocator.geoInfo.writeGeo(geoObject)
        geoObject.endObject()
        val deviceTargeting = ServiceLocator.deviceTargeting
        deviceObject.key("ua").value(deviceTargeting.userAgent)
        // "dnt" is fixed at 0, and the limit-ad-tracking flag "lmt" takes the device's doNotTrack
        // value.
        deviceObject.key("dnt").value(0L)
        deviceObject.key("lmt").value(deviceTargeting.doNotTrack)
        deviceTargeting.ipAddress?.let { deviceObject.key("ip").value(it) }
        deviceTargeting.ipv6Address?.let { deviceObject.key("ipv6").value(it) }
        // The advertising id and hashed device id are only sent when tracking is allowed. The
        // vendor id in device.ext is sent either way.
        if (isTrackingAllowed()) {
            deviceTargeting.advertisingId?.let { deviceObject.key("ifa").value(it) }
            deviceTargeting.dpidMd5?.let { deviceObject.key("dpidmd5").value(it) }
        }
        deviceObject.key("devicetype").value(deviceTargeting.deviceType)
        deviceObject.key("make").value(Build.MANUFACTURER)
        deviceObject.key("model").value(Build.MODEL)
        deviceObject.key("os").value("Android")
        deviceObject.key("osv").value(Build.VERSION.RELEASE)
        deviceObject.key("language").value(Locale.getDefault().language)
        deviceTargeting.carrier?.let { deviceObject.key("carrier").value(it) }
        deviceTargeting.mccmnc?.let { deviceObject.key("mccmnc").value(it) }
        deviceObject.key("connectiontype").value(ServiceLocator.connectionInfo.connectionType())
        deviceTargeting.hardwareVersion?.let { deviceObject.key("hwv").value(it) }
        val metrics = ServiceLocator.contextService.application.resources.displayMetrics
        deviceObject.key("w").value(metrics.widthPixels)
        deviceObject.key("h").value(metrics.heightPixels)
        deviceObject.key("pxratio").value(metrics.density)
        deviceObject.key("ppi").value(metrics.densityDpi)
        val deviceExt = deviceObject.key("ext").`object`()
        // "appsetidscope" is only written together with a vendor id.
        deviceTargeting.vendorId?.let { id ->
            deviceExt.key("ifv").value(id)
            deviceExt.key("appsetidscope").value(deviceTargeting.appSetIdScope)
        }
        deviceExt.endObject()
        deviceObject.endObject()

        // Each block list is written only when non-null. An empty list still produces an empty
        // array.
        deviceTargeting.blockedCategories?.let { array ->
            body.key("bcat").array().apply {
                array.forEach { value(it) }
            }.endArray()
        }

        deviceTargeting.blockedAdvertisers?.let { array ->
            body.key("badv").array().apply {
                array.forEach { value(it) }
            }.endArray()
        }

        deviceTargeting.blockedApps?.let { array ->
            body.key("bapp").array().apply {
                array.forEach { value(it) }
            }.endArray()
        }

        var jsonBody: String = body.endObject().toString()
        // JSONStringer escapes forward slashes as "\/". This pass turns them back into plain
        // slashes across the whole serialized body.
        jsonBody = jsonBody.replace("\\/", "/")

        if (CAS.settings.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Fetch bid")
        }

        // The body is posted with no media type, and BidCallTask receives this request object
        // along with the builder.
        val requestBuilder = buildRequest(endpoint)
            .post(RequestBody.create(null, jsonBody))
        BidCallTask(requestBuilder, this).run()
    }

    open fun isTrackingAllowed(): Boolean {
        // Tracking counts as allowed for every consent status except 1.
        return ServiceLocator.consentInfo.consentStatus != 1
    }

    open fun addImpression(imp: JSONStringer) {
        imp.key("id").value(auctionId)
        imp.key("tagid").value(unitId)
        // Floors above 0.01 are cut down to whole cents, and anything else becomes 0.01. For
        // example, 1.237 becomes floor(123.7) / 100 = 1.23, and 0.005 becomes 0.01.
        imp.key("bidfloor").value(if (request.floor > 0.01) {
            floor(request.floor * 100.0) / 100.0
        } else {
            0.01
        })

        imp.key("bidfloorcur").value("USD")
        imp.key("secure").value(ServiceLocator.deviceTargeting.secure)
        imp.key("rwdd").value(if (request.format == AdFormat.REWARDED) 1L else 0L)
        // Ad-view formats get a banner object, native gets a native object, and every other format
        // is treated as interstitial (instl 1) with a video object. The casts rely on the request
        // type matching its format.
        if (request.format.isAdView) {
            imp.key("instl").value(0L)
            val banner = imp.key("banner").`object`()
            addBanner(request as MediationBannerAdRequest, banner)
            banner.endObject()
        } else if (request.format == AdFormat.NATIVE) {
            imp.key("instl").value(0L)
            addNative(request as MediationNativeAdRequest, imp)
        } else {
            imp.key("instl").value(1L)
            addVideo(imp)
        }
    }

    open fun addBanner(request: MediationBannerAdRequest, banner: JSONStringer) {
        // Size ids 0, 1 and 2 map to fixed sizes. Any other id takes the width and height from the
        // request's adSize.
        when (request.adSizeId) {
            0 -> {
                banner.key("w").value(320L)
                banner.key("h").value(50L)
            }
            1 -> {
                banner.key("w").value(728L)
                banner.key("h").value(90L)
            }
            2 -> {
                banner.key("w").value(300L)
                banner.key("h").value(250L)
            }
            else -> {
                banner.key("w").value(request.adSize.width)
                banner.key("h").value(request.adSize.height)
            }
        }
    }

    open fun addVideo(imp: JSONStringer) {
        val video = imp.key("video").`object`()
        video.key("mimes").array().apply {
            value("video/mp4")
            value("video/3gpp")
            value("video/3gpp2")
            value("video/x-m4v")
        }.endArray()
        video.key("pos").value(7)
        video.key("placement").value(5)
        video.key("minduration").value(5L)
        video.key("maxduration").value(90L)
        video.key("linearity").value(1L)
        // Non-rewarded video always allows skipping after 5 seconds. Rewarded video only gets the
        // skip fields when the consent status is 1.
        if (request.format == AdFormat.REWARDED) {
            if (ServiceLocator.consentInfo.consentStatus == 1) {
                video.key("skip").value(1L)
                video.key("skipafter").value(5L)
            }
        } else {
            video.key("skip").value(1L)
            video.key("skipafter").value(5L)
        }
        video.endObject()
    }

    open fun addNative(request: MediationNativeAdRequest, imp: JSONStringer) {
        val native = imp.key("native").`object`()
        // The native request goes in as a JSON string value, not a nested object, so the stringer
        // escapes it. The "ver" written after it matches the "ver" inside that string.
        native.key("request")
            .value("{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1,\"eventtrackers\":" +
                    "[{\"event\":1,\"methods\":[1,2]}],\"assets\":[{\"id\":1," +
                    "\"title\":{\"len\":140}},{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":" +
                    "50}},{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200" +
                    "}},{\"id\":4,\"data\":{\"type\":1,\"len\":25}},{\"id\":5,\"data\":{\"type\":" +
                    "2,\"len\":140}},{\"id\":6,\"data\":{\"type\":3}},{\"id\":7,\"data\":{\"type\"" +
                    ":4}},{\"id\":8,\"data\":{\"type\":6}},{\"id\":9,\"data\":{\"type\":11,\"len\"" +
                    ":25}},{\"id\":10,\"data\":{\"type\":12,\"len\":25}},{\"id\":11,\"video\":" +
                    "{\"mimes\":[\"video\\/mp4\"],\"minduration\":5,\"maxduration\":60," +
                    "\"protocols\":[2,3,5,6]}}]}}")
            .key("ver").value("1.2")
        native.endObject()
    }

    open fun addUser(user: JSONStringer) {
        val targetingOptions = CAS.targetingOptions
        // The user id falls back in this order: the app's user id, the advertising id, the vendor
        // id, the hashed device id, and last a generated id, so "id" is never left out. Without
        // tracking only the vendor id is taken from the device.
        val deviceId = targetingOptions.userID ?: ServiceLocator.deviceTargeting.run {
            if (isTrackingAllowed()) this.advertisingId ?: this.vendorId ?: dpidMd5 else this.vendorId
        } ?: IdGenerator.generate(ServiceLocator.contextService)
        user.key("id").value(deviceId)
        if (targetingOptions.gender == TargetingOptions.GENDER_MALE) {
            user.key("gender").value("M")
        } else if (targetingOptions.gender == TargetingOptions.GENDER_FEMALE) {
            user.key("gender").value("F")
        }
        // The birth year is the current calendar year minus the age, so an age of 30 gives the
        // current year minus 30. Ages of 0 or below leave "yob" out.
        if (targetingOptions.age > 0) {
            runCatching {
                val calendar = Calendar.getInstance()
                val currentYear = calendar[Calendar.YEAR]
                val year = currentYear - targetingOptions.age
                user.key("yob").value(year)
            }.onFailure {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "$logTag: Calculate User year of birth failed" +
                            ThrowableFormatter.format(it, StringBuilder(": "))
                )
            }
        }
    }

    open fun addApp(app: JSONStringer) {
        val context = ServiceLocator.contextService.application.applicationContext
        app.key("bundle").value(context.packageName)
        val deviceTargeting = ServiceLocator.deviceTargeting
        deviceTargeting.storeUrl?.let { url ->
            app.key("storeurl").value(url)
        }
        // "privacypolicy" is always sent as 1, while store URL, name and version are only written
        // when known.
        app.key("privacypolicy").value(1L)
        deviceTargeting.appName?.let { name ->
            app.key("name").value(name)
        }
        deviceTargeting.appVersion?.let { ver ->
            app.key("ver").value(ver)
        }
        CAS.targetingOptions.keywords?.let { keywords ->
            app.key("keywords").value(keywords.joinToString())
        }
    }

    /**
     * This is a hook called while regs.ext is open. Overrides write key/value pairs only and must
     * not close that object.
     */
    open fun addRegsExt(regsExt: JSONStringer) {
        // No extra regs.ext fields by default
    }

    companion object {
        @JvmStatic
        fun writeScreenSize(body: JSONStringer) {
            // Writes the screen size in density-independent units by dividing pixels by density
            // and rounding. For example, 1080 px at density 2.625 gives 411.43, which rounds to
            // 411.
            val metrics = ServiceLocator.contextService.application.resources.displayMetrics
            body.key("w").value((metrics.widthPixels / metrics.density).roundToInt())
            body.key("h").value((metrics.heightPixels / metrics.density).roundToInt())
        }
    }
}
