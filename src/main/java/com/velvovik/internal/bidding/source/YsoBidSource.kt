/*
 * Builds the OpenRTB request for another bidding source on the same OpenRtbRequest hooks. It
 * records how long signal collection took and sends that with the signal in user.data. It also
 * reports the adapter's SDK and adapter versions under app.publisher. writeSdkVersion turns a
 * dotted version string into major, minor and micro integers. onSignalAdSuccess must run before
 * addUser for a measured time to be sent.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.OpenRtbRequest
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationBannerAdRequest
import org.json.JSONStringer

/**
 * The endpoint argument, when null, falls back to a built-in URL, and the request uses minor
 * version 5.
 */
internal class YsoBidSource(
    data: MediationInfoImpl,
    request: ContentAdRequest,
    endpoint: String?
) : OpenRtbRequest(
    data,
    request,
    endpoint ?: "https://dsp.ysonetwork.com/rtb/v2.5.0/bid/bid-request",
    5
) {

    /**
     * The value addUser sends as signal_collection_time_ms; it stays 42 unless onSignalAdSuccess
     * has run.
     */
    var signalCollectionTimeMs: Int = 42

    override fun onSignalAdSuccess(signalData: String) {
        // Stored before calling super, so any work super starts already sees the measured time.
        signalCollectionTimeMs = request.elapsedMillis().toInt()

        super.onSignalAdSuccess(signalData)
    }

    override fun addImpression(imp: JSONStringer) {
        super.addImpression(imp)

        // Added after the base impression keys.
        imp.key("displaymanager").value("sample_mediation")
    }

    /**
     * Only w and h are written; super is not called here.
     */
    override fun addBanner(request: MediationBannerAdRequest, banner: JSONStringer) {
        banner.key("w").value(request.adSize.width)
        banner.key("h").value(request.adSize.height)
    }

    /**
     * consent is written as 1 or 0 only when GDPR applies and hasConsent(33) is non-null. The TCF
     * string is written whenever it is non-null.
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

        // One data entry with a fixed id and name holding one segment. is_cached and the
        // collection time are sent as strings, not as a boolean or a number.
        user.key("data").array().`object`()
            .key("id").value("1")
            .key("name").value("Publisher Passed")
            .key("segment").array()
            .`object`()
            .key("is_cached").value("false")
            .key("signal").value(signalData)
            .key("signal_collection_time_ms").value(signalCollectionTimeMs.toString())
            .endObject()
            .endArray()
            .endObject()
            .endArray()
    }

    override fun addApp(app: JSONStringer) {
        super.addApp(app)
        // The three closing endObject calls close installed_sdk, ext and publisher, in that order.
        app.key("publisher").`object`()
            .key("ext").`object`()
            .key("installed_sdk").`object`()
            .key("id").value("YSO_BIDDING")
            .also {
                // The versions are read from the adapter of source 25, created when missing.
                val adapter = AdapterRegistry.findById(25)
                    .createAdapter(true)
                // Each call passes the stringer right after key(), so writeSdkVersion writes the
                // object value for that key.
                writeSdkVersion(it.key("sdk_version"), adapter.sdkVersion)
                writeSdkVersion(it.key("adapter_version"), adapter.adapterVersion)
            }
            .endObject()
            .endObject()
            .endObject()
    }

    companion object {
        fun writeSdkVersion(stringer: JSONStringer, value: String) {
            stringer.`object`()

            var index = 0
            value.split('.').let { parts ->
                for (name in arrayOf("major", "minor", "micro")) {
                    stringer.key(name)

                    // Missing or non-numeric parts are written as 0
                    val intValue = try {
                        parts[index].toInt()
                    } catch (ignored: Throwable) {
                        0
                    }
                    // Advanced even when parsing fails, so each name reads its own position.
                    index++

                    stringer.value(intValue)
                }
            }

            stringer.endObject()
        }
    }
}
