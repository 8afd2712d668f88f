/*
 * Adapts an exchange bid into a mediation banner. Construction sizes an ExchangeBannerView from
 * the bid, loadAdUI starts loading it, and the ExchangeBannerListener callbacks report the outcome
 * to the pending banner request. That nullable request is the shared state: loadAdUI sets it, and
 * the first success or failure clears it, so each load reports one result. createView later hands
 * out the same view that was loaded.
 */
package com.velvovik.adapters.exchange.bridge

import android.util.Size
import android.view.View
import android.view.ViewGroup
import com.velvovik.adapters.exchange.api.data.ExchangeAdType
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException
import com.velvovik.adapters.exchange.api.rendering.ExchangeBannerView
import com.velvovik.adapters.exchange.configuration.ExchangeConfig
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBannerListener
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid
import com.velvovik.adapters.exchange.rendering.utils.helpers.ExchangeViewUtils
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderUI
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAd
import com.velvovik.mediation.core.MediationBannerAdRequest

class ExchangeBannerAd(request: MediationBannerAdRequest, private val bid: ExchangeBid)
    : MediationAdBase(), MediationBannerAd, MediationAdLoaderUI, ExchangeBannerListener {

    private var request: MediationBannerAdRequest? = request
    private val config = ExchangeConfig()
    private val adView = ExchangeBannerView(request.context, config)

    init {
        // A bid with no size takes the requested banner size: a 0x0 bid for a 320x50 request
        // becomes 320x50. A bid with only one zero side keeps its values.
        if (bid.width == 0 && bid.height == 0) {
            bid.width = request.adSize.width
            bid.height = request.adSize.height
        }
        val context = request.context
        // The layout params get the values after toPixels, while config.size keeps the bid's
        // unconverted values.
        val width = ExchangeViewUtils.toPixels(bid.width, context)
        val height = ExchangeViewUtils.toPixels(bid.height, context)
        adView.layoutParams = ViewGroup.LayoutParams(width, height)
        config.size = Size(bid.width, bid.height)
        config.setAdType(ExchangeAdType.BANNER)
    }

    override fun onAdRendered() {
    }

    override fun onAdLoaded() {
        // Clearing the request after the callback makes any later load or fail callback a no-op.
        request?.onSuccess(this)
        request = null
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdHidden() {
    }

    override fun failRequest(exception: ExchangeException) {
        request?.let { ExchangeRequestHelper.fail(it, exception) }
        request = null
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // Each call reports an impression before returning the one shared view.
        listener.onAdImpression(this)
        return adView
    }

    override fun destroy() {
        super.destroy()
        adView.destroy()
    }

    override fun loadAdUI(request: MediationAdUnitRequest) {
        // This replaces any earlier request, so the load started here answers this request.
        this.request = request.forBannerAd()
        request.uiContext?.let { adView.setActivityForVideo(it) }
        adView.load(bid, this, null)
    }
}
