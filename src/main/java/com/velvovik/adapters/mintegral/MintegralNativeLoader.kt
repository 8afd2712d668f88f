/*
 * Loads one Mintegral native campaign and wraps it in MintegralNativeAd. Direct loads go through
 * MBNativeHandler and bid loads through MBBidNativeHandler. Each load call creates only one of the
 * two handlers, and which one exists later decides the creative id source and the revenue
 * precision. The handler reports back to this loader, which settles the stored request on an error
 * or an empty result and releases the handlers. It also forwards clicks and impressions to the
 * listener of the ad it built.
 */
package com.velvovik.adapters.mintegral

import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.cleversolutions.ads.AdError
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.Frame
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.NativeListener

internal class MintegralNativeLoader : MediationAdLoader, NativeListener.NativeAdListener {

    private var request: MediationNativeAdRequest? = null
    private var nativeHandler: MBNativeHandler? = null
    private var bidHandler: MBBidNativeHandler? = null
    private var nativeAd: MintegralNativeAd? = null

    fun load(request: MediationNativeAdRequest, placementId: String?) {
        this.request = request
        // Both load paths ask for a single ad with video allowed; the !! throws if Mintegral
        // returns no properties map.
        val properties = MBNativeHandler.getNativeProperties(placementId, request.unitId)!!
        properties["ad_num"] = 1
        properties["videoSupport"] = true

        val handler = MBNativeHandler(
            properties, request.context
        )
        nativeHandler = handler
        MintegralAdHelper.applyWatermark(request, handler)
        handler.setAdListener(this)
        handler.load()
    }

    fun loadBid(request: MediationNativeAdRequest, placementId: String?) {
        this.request = request
        val properties = MBBidNativeHandler.getNativeProperties(placementId, request.unitId)!!
        properties["ad_num"] = 1
        properties["videoSupport"] = true

        val handler = MBBidNativeHandler(
            properties, request.context
        )
        bidHandler = handler
        MintegralAdHelper.applyWatermark(request, handler)
        handler.setAdListener(this)
        handler.bidLoad(request.bidResponse)
    }

    private fun release() {
        nativeHandler?.release()
        nativeHandler = null
        bidHandler?.bidRelease()
        bidHandler = null
    }

    override fun onAdClick(campaign: Campaign?) {
        nativeAd?.let { it.listener?.onAdClicked(it) }
    }

    override fun onAdFramesLoaded(list: MutableList<Frame>?) {
    }

    override fun onAdLoadError(errorMsg: String?) {
        request?.onFailure(MintegralAdHelper.toAdError(errorMsg))
        request = null
        release()
    }

    override fun onAdLoaded(list: MutableList<Campaign>?, template: Int) {
        // Callbacks that arrive after an error or empty result has cleared the request are
        // ignored.
        val request = request ?: return
        if (list != null && list.isNotEmpty()) {
            // Only the first campaign is used, which matches the ad_num of 1 requested when
            // loading.
            val campaign = list[0]
            MintegralNativeAd(
                campaign,
                request,
                nativeHandler,
                bidHandler
            ).apply {
                setCostPerMille(request.floor)
                this@MintegralNativeLoader.nativeAd = this
                // Whichever handler exists supplies the creative id: bid loads get precision 1 and
                // direct loads get precision 2.
                this@MintegralNativeLoader.bidHandler?.let {
                    setCreativeId(it.creativeIdWithUnitId)
                    setRevenuePrecision(1)
                }
                this@MintegralNativeLoader.nativeHandler?.let {
                    setCreativeId(it.creativeIdWithUnitId)
                    setRevenuePrecision(2)
                }
                // When an icon address exists but no icon image is loaded yet, the ad itself is
                // passed as the callback for the async icon download; otherwise loadSuccess runs
                // at once.
                if (iconUri != null && icon == null) {
                    campaign.loadIconUrlAsyncWithBlock(this)
                } else loadSuccess(null, 2)
            }
        } else {
            // The request was copied to a local first, so clearing the field before reporting
            // NO_FILL still leaves a request to call.
            this.request = null
            request.onFailure(AdError.NO_FILL)
            release()
        }
    }

    override fun onLoggingImpression(type: Int) {
        nativeAd?.let { it.listener?.onAdImpression(it) }
    }
}
