/*
 * Presents a loaded MaxNativeAd as mediation content. The init block copies its text, image and
 * media assets, letting a NativeAdWrapper's content override several of them. onRenderedInView
 * removes the container, builds a MaxNativeAdViewBinder from the asset views, adds an
 * AdViewContainer and has the loader's loaderImpl render into it; onDetachFromView swaps the
 * container back. maxAd is the shared state: destroy nulls it and destroys the ad through the
 * loader, after which isExpired returns true, onRenderedInView reports NOT_READY and the loader's
 * findContent drops this content.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.velvovik.adapters.applovin.wrapper.NativeAdWrapper
import com.velvovik.adapters.applovin.wrapper.AdListenerWrapper
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class MaxNativeAdContent(
    ad: MaxNativeAd,
    info: MaxAd,
    private val loader: AppLovinNativeLoader
) : MediationNativeAdContent(5, "") {

    var maxAd: MaxAd? = info
        private set

    init {
        headline = ad.title
        body = ad.body
        advertiser = ad.advertiser
        callToAction = ad.callToAction
        starRating = ad.starRating
        adLabel = "Ad"

        // A non-positive ratio keeps the base class value.
        if (ad.mediaContentAspectRatio > 0) {
            mediaContentAspectRatio = ad.mediaContentAspectRatio
        }
        mediaContentHeightRequired = 0
        // A main image below also sets hasMediaContent, and a NativeAdWrapper may later replace
        // hasVideoContent without changing hasMediaContent.
        hasVideoContent = ad.mediaView != null
        hasMediaContent = hasVideoContent

        ad.icon?.let {
            icon = it.drawable
            iconUri = it.uri
        }
        ad.mainImage?.let {
            mediaImage = it.drawable
            mediaImageUri = it.uri
            hasMediaContent = true
        }
        // Wrapped content overrides these fields, including the "Ad" label and the zero height
        // requirement set above.
        if (ad is NativeAdWrapper) {
            val content = ad.getContent()
            hasVideoContent = content.hasVideoContent
            mediaContentHeightRequired = content.mediaContentHeightRequired
            reviewCount = content.reviewCount
            adLabel = content.adLabel
            price = content.price
            store = content.store
        }
    }

    override fun createAdChoicesContentView(context: Context): View? {
        // The view is detached from any earlier parent first, since a view can have only one;
        // errors there are ignored.
        maxAd?.nativeAd?.optionsView?.run {
            try {
                (parent as? ViewGroup)?.removeView(this)
            } catch (ignored: Throwable) {
            }
            val frame = FrameLayout(context)
            frame.addView(this)

            // A square of 15 dp: at density 2.0 that is 30 by 30 pixels.
            val pixels = (context.resources.displayMetrics.density * 15).roundToInt()
            frame.layoutParams = FrameLayout.LayoutParams(pixels, pixels)
            return frame
        }
        return null
    }

    override fun createMediaContentView(context: Context): View? {
        maxAd?.nativeAd?.mediaView?.let {
            return it
        }
        return super.createMediaContentView(context)
    }

    override fun destroy() {
        super.destroy()

        // Cleared before the SDK destroy, so a repeated destroy skips the SDK call.
        maxAd?.let {
            maxAd = null

            loader.loaderImpl.destroy(it)
        }
    }

    override fun isExpired(): Boolean {
        // A missing MaxAd or native ad counts as expired; the reason is logged only in debug mode
        // with a listener set.
        if (super.isExpired()) return true
        val nativeAd = maxAd?.nativeAd
        if (nativeAd == null) {
            val debugListener: DebugUnit? = listener
            if (debugListener != null && CAS.settings.debugMode) {
                val source = if (sourceId == 32) sourceName else AdNetwork.getDisplayName(sourceId)
                val message = if (maxAd == null) "AL Ad Info not found" else "AL Native Ad not found"
                Log.println(Log.DEBUG, "CAS.AI", "${debugListener.logTag} > $source: $message")
            }
            return true
        }
        if (nativeAd.isExpired) {
            return true
        }
        if (nativeAd is NativeAdWrapper && nativeAd.getContent().isExpired()) {
            val debugListener: DebugUnit? = listener
            if (debugListener != null && CAS.settings.debugMode) {
                val source = if (sourceId == 32) sourceName else AdNetwork.getDisplayName(sourceId)
                Log.println(Log.DEBUG, "CAS.AI", "${debugListener.logTag} > $source: Content in Wrapper is Expired")
            }
            return true
        }
        return false
    }

    override fun onDetachFromView(view: ViewGroup, container: ViewGroup, assets: NativeAdAssetViews) {
        // Nothing happens unless the first child of view is an AdViewContainer; errors from the
        // wrapped content are ignored.
        val adView = view.getChildAt(0) as? AdViewContainer ?: return
        (maxAd?.nativeAd as? NativeAdWrapper)?.let {
            try {
                it.getContent().onDetachFromView(adView, container, assets)
            } catch (ignored: Throwable) {
            }
        }
        // The container is taken from whatever parent holds it and put back into view in place of
        // the ad view.
        view.removeView(adView)

        (container.parent as? ViewGroup)?.removeView(container)
        view.addView(container)
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        val adInfo = maxAd
        val nativeAd = adInfo?.nativeAd
        if (nativeAd == null) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }

        view.removeView(container)

        // ensureViewId gives each asset view an id that the binder can look up, and -1 for a
        // missing view; the options id is that of adChoicesView's first child.
        val binder = MaxNativeAdViewBinder.Builder(container)
            .setTitleTextViewId(ensureViewId(assets.headlineView))
            .setBodyTextViewId(ensureViewId(assets.bodyView))
            .setCallToActionButtonId(ensureViewId(assets.callToActionView))
            .setAdvertiserTextViewId(ensureViewId(assets.advertiserView))
            .setIconImageViewId(ensureViewId(assets.iconView))
            .setMediaContentViewGroupId(ensureViewId(assets.mediaView))
            .setOptionsContentViewGroupId(ensureViewId(assets.adChoicesView?.getChildAt(0)))
        val adView = AdViewContainer(binder.build(), view.context)
        view.addView(adView)
        // Wrapped content gets the listener by weak reference and renders into adView before the
        // SDK render.
        if (nativeAd is NativeAdWrapper) {
            val content = nativeAd.getContent()
            (content.listener as? AdListenerWrapper)?.setListenerRef(WeakReference(listener))
            content.onRenderedInView(adView, container, assets, listener)
        }

        // A false render result is thrown rather than reported to the listener.
        if (!loader.loaderImpl.render(adView, adInfo)) {
            throw Exception("Internal AppLovinSdk native ad render exception")
        }
    }

    private fun ensureViewId(view: View?): Int {
        if (view == null) return -1
        if (view.id == View.NO_ID) {
            view.id = View.generateViewId()
        }
        return view.id
    }
}
