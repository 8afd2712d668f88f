/*
 * Wraps a loaded Google native ad as mediation native content. The init block copies its text,
 * icon and media fields into the base class and registers for paid events. When the content is
 * shown, onRenderedInView wraps the app's container in a NativeAdView and maps the asset views
 * onto it. onDetachFromView undoes that wrapping. destroy releases the SDK ad, and from then on
 * the content counts as expired and rendering reports onAdExpired.
 */
package com.velvovik.adapters.google

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlin.math.roundToInt

class GoogleNativeAdContent(
    ad: NativeAd, unitId: String
) : MediationNativeAdContent(), OnPaidEventListener {

    /**
     * Holds the ad until destroy; null afterwards.
     */
    private var nativeAd: NativeAd?

    init {
        this.unitId = unitId
        // Set after unitId because isUnderAdManager is read from the unit id.
        sourceId = if (this.isUnderAdManager) 30 else 0
        nativeAd = ad
        creativeId = ad.responseInfo?.responseId
        headline = ad.headline
        body = ad.body
        callToAction = ad.callToAction
        starRating = ad.starRating
        advertiser = ad.advertiser
        store = ad.store
        price = ad.price
        adLabel = "Ad"

        ad.icon?.apply {
            icon = drawable
            iconUri = uri
        }

        // Media comes from mediaContent when present, otherwise from the first entry in images.
        hasMediaContent = false
        val mediaContent = ad.mediaContent
        if (mediaContent != null) {
            mediaContentAspectRatio = mediaContent.getAspectRatio()
            hasVideoContent = mediaContent.hasVideoContent()
            hasMediaContent = true
            mediaImage = mediaContent.mainImage
        } else {
            val image = ad.images.firstOrNull()
            if (image != null) {
                mediaImage = image.drawable
                mediaImageUri = image.uri
                hasMediaContent = true
            }

            // The ratio is width over height: a 1200×600 drawable gives 2.0. On this path a ratio
            // is set only when an image was found.
            mediaImage?.let {
                mediaContentAspectRatio =
                    it.intrinsicWidth.toFloat() / it.intrinsicHeight
            }
        }
        // Extra height is reserved only when the media is video.
        mediaContentHeightRequired = if (hasVideoContent) 120 else 0
        ad.setOnPaidEventListener(this)
    }

    /**
     * The view is a square 20 dp per side; at density 2.75 that is 20 × 2.75 = 55, so 55×55
     * pixels.
     */
    override fun createAdChoicesContentView(context: Context): View {
        return AdChoicesView(context).apply {
            val size =
                (20f * context.resources.displayMetrics.density)
                    .roundToInt()
            layoutParams = FrameLayout.LayoutParams(size, size)
        }
    }

    /**
     * A MediaView is returned only while the ad still has media content; otherwise the base class
     * builds the view.
     */
    override fun createMediaContentView(context: Context): View? {
        val mediaContent = nativeAd?.mediaContent
        if (mediaContent != null) {
            return MediaView(context).apply {
                setMediaContent(mediaContent)
            }
        }
        return super.createMediaContentView(context)
    }

    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    /**
     * After destroy clears nativeAd, the content always reports itself as expired.
     */
    override fun isExpired(): Boolean = super.isExpired() || nativeAd == null

    override fun onDetachFromView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
    ) {
        (view.getChildAt(0) as? NativeAdView)?.also {
            // The container is taken out of the wrapper and put back directly into view, reversing
            // onRenderedInView.
            view.removeView(it)
            (container.parent as? ViewGroup)?.removeView(container)
            view.addView(container)
        }
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener,
    ) {
        val nativeAd = nativeAd
        // Content that was already destroyed is reported as expired instead of rendered.
        if (nativeAd == null) {
            listener.onAdExpired(this)
            return
        }
        // The container moves inside a new NativeAdView, which then takes its place in view, so
        // every asset view sits under the NativeAdView.
        view.removeView(container)

        val adView = NativeAdView(view.context)
        adView.addView(container)
        view.addView(adView)

        assets.headlineView?.let {
            adView.headlineView = it
        }
        assets.bodyView?.let {
            adView.bodyView = it
        }
        assets.callToActionView?.let {
            adView.callToActionView = it
        }
        assets.iconView?.let {
            adView.iconView = it
        }
        assets.advertiserView?.let {
            adView.advertiserView = it
        }
        assets.storeView?.let {
            adView.storeView = it
        }
        assets.priceView?.let {
            adView.priceView = it
        }
        assets.starRatingView?.let {
            adView.starRatingView = it
        }
        (assets.adChoicesView?.getChildAt(0) as? AdChoicesView)?.let {
            adView.adChoicesView = it
        }
        assets.mediaView?.let {
            // A MediaView child is registered as media, and an ImageView child as the image. A
            // scale type other than CENTER_INSIDE is passed on to the MediaView.
            when (val child = it.getChildAt(0)) {
                is MediaView -> {
                    adView.mediaView = child
                    if (it.imageScaleType != ImageView.ScaleType.CENTER_INSIDE)
                        child.setImageScaleType(it.imageScaleType)
                }
                is ImageView -> {
                    adView.imageView = child
                }
            }
        }

        // setNativeAd runs last, after every available asset view is assigned.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Each paid event is reported and also forwarded as an impression.
     */
    override fun onPaidEvent(value: AdValue) {
        reportPaidEvent(value)
        listener?.onAdImpression(this)
    }

}
