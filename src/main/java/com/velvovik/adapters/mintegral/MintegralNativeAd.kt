/*
 * Wraps one Mintegral campaign as mediation native content. The constructor copies the campaign's
 * text fields and icon URL. The object is also the icon image listener: the first of loadSuccess
 * or loadError answers the request and then drops it. View registration goes to the bid handler
 * when one is set, otherwise to the plain handler, and destroy releases both handlers.
 */
package com.velvovik.adapters.mintegral

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.OnImageLoadListener

/**
 * Native content of one Mintegral campaign, bound through the handler that loaded it. The load
 * completes in [loadSuccess], once the icon is loaded or when there is none to load.
 */
internal class MintegralNativeAd(
    private val campaign: Campaign,
    private var request: MediationNativeAdRequest?,
    private var nativeHandler: MBNativeHandler?,
    private var bidHandler: MBBidNativeHandler?
) : MediationNativeAdContent(23, request?.unitId.orEmpty()), OnImageLoadListener {

    init {
        headline = campaign.appName
        body = campaign.appDesc
        callToAction = campaign.adCall
        starRating = campaign.rating
        iconUri = campaign.iconUrl?.let { Uri.parse(it) }
    }

    override fun loadSuccess(bitmap: Bitmap?, from: Int) {
        val request = request ?: return
        // Cleared first, so a second image callback does not answer the request again.
        this.request = null
        if (bitmap != null) {
            icon = BitmapDrawable(request.context.resources, bitmap)
        }
        request.onSuccess(this)
    }

    // The ad is still usable without its icon.
    override fun loadError(msg: String?) {
        // Passing a null bitmap skips the icon but still answers the request.
        loadSuccess(null, 0)
    }

    /**
     * Registers the container, not view, for the campaign; when both handlers are set, the bid
     * handler is used.
     */
    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        (bidHandler ?: nativeHandler)?.registerView(container, campaign)
    }

    override fun onDetachFromView(view: ViewGroup, container: ViewGroup, assets: NativeAdAssetViews) {
        (bidHandler ?: nativeHandler)?.unregisterView(container, campaign)
    }

    override fun destroy() {
        super.destroy()
        // With request cleared, an icon callback that arrives after destroy returns without
        // answering.
        request = null
        nativeHandler?.release()
        nativeHandler = null
        bidHandler?.bidRelease()
        bidHandler = null
    }
}
