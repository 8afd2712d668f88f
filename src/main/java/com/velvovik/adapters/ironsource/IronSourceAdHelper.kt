/*
 * Converts IronSource and LevelPlay errors into AdError values and copies LevelPlay ad info and
 * impression data onto MediationAd fields. It also builds the ISBannerSize for a banner agent and
 * maps precision strings to bid-type numbers. The error overloads all end in the code-based
 * toAdError.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationBannerAgent
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.ISContainerParams
import com.ironsource.mediationsdk.impressionData.ImpressionData
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import java.util.Locale

internal object IronSourceAdHelper {
    fun toAdError(error: IronSourceError?) : AdError {
        // A null error gives a null code, which becomes "Null error".
        return toAdError(error?.errorCode, error?.errorMessage)
    }

    /**
     * Converts an IronSource error code to an AdError.
     */
    fun toAdError(code: Int?, message: String?): AdError {
        if (code == null) return AdError(0, "Null error")
        // Codes are grouped into fixed results; any code not listed keeps both message and code in
        // the text, so code 999 with message "x" gives AdError(0, "x; IS Code: 999").
        when (code) {
            509, 606, 1024, 1035, 1058, 1158, 621, 3306 -> return AdError.NO_FILL

            510 -> return AdError(3, message)

            520 -> return AdError.NO_CONNECTION

            526 -> return AdError.REACHED_CAP

            604 -> return AdError(0, "Frequency capped")

            1064, 1065, 1066, 1067, 1068, 1069, 1051, 1054, 1023, 1057 ->
                return AdError(1, message)

            600, 601, 602, 603, 607, 612, 1010 ->
                return AdError(7, message)

            // Code 508 is split by message text: a message containing "response does not contain"
            // joins the group at 10, any other message the group at 7.
            508 -> {
                if (message?.contains("response does not contain") == true) {
                    return AdError(10, message)
                }
                return AdError(7, message)
            }

            1063, 501, 502, 505, 506, 615, 616, 715,
            1018, 1019, 1020, 1021, 1029, 1031,
            2, 527, 626, 624 ->
                return AdError(10, message)

            // This result carries no IronSource message.
            1022, 1036 -> return AdError(12)

            608, 609, 1032, 1033, 1052, 1055 -> return AdError(8, message)
            else -> return AdError(0, "$message; IS Code: $code")
        }
    }

    fun LevelPlayAdError.toAdError() : AdError {
        return toAdError(errorCode, errorMessage)
    }

    fun MediationAd.applyAdInfo(adInfo: LevelPlayAdInfo) {
        // The unit ID is replaced by the instance ID that actually served the ad.
        unitId = adInfo.instanceId
        applyAdNetwork(adInfo.adNetwork)
        creativeId = adInfo.creativeId
        val revenue = adInfo.revenue
        // Only positive revenue is kept, scaled from per-impression to per-mille: 0.0025 gives a
        // costPerMille of 2.5. Zero or negative revenue resets both cost and precision to 0.
        if (revenue > 0.0) {
            revenuePrecision = adInfo.precision.getBidType()
            costPerMille = revenue * 1000.0
        } else {
            costPerMille = 0.0
            revenuePrecision = 0
        }
    }

    fun MediationAd.applyAdNetwork(adNetwork: String?) {
        // A null name leaves sourceId as it was.
        if (adNetwork == null) return
        // Lowercased with a fixed locale so that, for example, "AdMob" matches "admob"; names not
        // listed fall back to AdNetwork.getAdapterId.
        sourceId = when (adNetwork.lowercase(Locale.ENGLISH)) {
            "admob" -> 0

            "unityads" -> 4

            "ironsource" -> 14

            "yandex" -> 15

            "smaato" -> 18

            "fyber" -> 11

            "facebook" -> 9

            "vungle" -> 1

            "hyprmx" -> 16

            else -> AdNetwork.getAdapterId(adNetwork)
        }
        // When the result is 32, the raw network name is kept in sourceName.
        if (sourceId == 32) {
            sourceName = adNetwork
        }
    }

    fun MediationBannerAgent.getBannerSize() : ISBannerSize {
        // sizeId 1 gives LARGE, 2 gives RECTANGLE, and any other value BANNER.
        val size = when(sizeId) {
            1 -> ISBannerSize.LARGE
            2 -> ISBannerSize.RECTANGLE
            else -> ISBannerSize.BANNER
        }
        // Adaptive sizes take the container size from the agent's size; fixed sizes use the
        // ISBannerSize's own width and height.
        if (this.size.isAdaptive) {
            size.setAdaptive(true)
            size.setContainerParams(ISContainerParams(
                this.size.width,
                this.size.height
            ))
        } else {
            size.setAdaptive(false)
            size.setContainerParams(ISContainerParams(size.width, size.height))
        }
        return size
    }

    fun String?.getBidType() : Int {
        // Matching is exact and case-sensitive, so "cpm", null or any other string gives 0.
        return when(this) {
            "CPM" -> 3
            "RATE" -> 2
            "BID" -> 1
            else -> 0
        }
    }

    fun MediationAd.applyImpression(data: ImpressionData?, unitId: String?) {
        if (data == null) return
        // Data for another auction is ignored, and the listener is not called.
        if (data.auctionId == unitId) {
            applyAdNetwork(data.adNetwork)
            revenuePrecision = data.precision.getBidType()
            creativeId = data.creativeId
            this.unitId = data.instanceId
            // Unlike applyAdInfo, revenue is scaled with no check for zero.
            costPerMille = data.revenue * 1000.0
            // Every field is set before the listener is told, so it sees the updated values.
            listener?.onAdImpression(this)
        }
    }
}
