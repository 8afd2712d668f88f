/*
 * Adapts a loaded Vungle native ad to the mediation native content model. The init block copies
 * text, rating, icon and aspect ratio from the ad and turns empty strings into null. The media and
 * AdChoices views are created on demand and cached. onRenderedInView ties the rendered views to
 * the ad: the first render registers them with Vungle, and later renders pass the clickable views
 * to overrideClickHandling instead. onClick triggers the ad's call-to-action.
 */
package com.velvovik.adapters.vungle

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.vungle.ads.BaseAd
import com.vungle.ads.BaseAdListener
import com.vungle.ads.NativeAd
import com.vungle.ads.VungleError
import com.vungle.ads.internal.ui.view.MediaView
import kotlin.math.roundToInt

internal class VungleNativeAdContent(
    ad: NativeAd,
    placementId: String
) : MediationNativeAdContent(
    1, placementId
), BaseAdListener {

    private val nativeAd: NativeAd = ad
    private var mediaView: MediaView? = null
    private var adChoicesLayout: FrameLayout? = null
    /**
     * Set by the first registerViewForInteraction and never reset, not even by destroy.
     */
    private var registered = false

    init {
        // ifEmpty { null } makes an empty string read as missing; a blank title leaves headline
        // null.
        headline = nativeAd.adTitle.ifEmpty { null }
        body = nativeAd.adBodyText.ifEmpty { null }
        // The call-to-action text is read only when the ad reports one; otherwise callToAction is
        // not assigned.
        if (nativeAd.hasCallToAction()) {
            callToAction = nativeAd.adCallToActionText.ifEmpty { null }
        }
        starRating = nativeAd.adStarRating
        advertiser = nativeAd.adSponsoredText.ifEmpty { null }
        // An empty icon string gives no Uri; any other text is parsed as it is.
        iconUri = nativeAd.appIcon.ifEmpty { null }?.let { Uri.parse(it) }
        // A zero ratio is skipped, so mediaContentAspectRatio is never set to 0.
        nativeAd.mediaAspectRatio.takeIf { it != 0f }?.let {
            mediaContentAspectRatio = it
        }
        hasMediaContent = true
        hasVideoContent = false
        mediaContentHeightRequired = 0
    }

    override fun destroy() {
        super.destroy()
        icon = null
        mediaImage = null
        adChoicesLayout = null
        mediaView = null
        // The cached views are dropped first, so later create calls build new ones; then the
        // Vungle view registration is removed.
        nativeAd.unregisterView()
    }

    override fun onAdLoaded(baseAd: BaseAd) {
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // A load failure is reported as a show failure, through the same path as play failures.
        onAdFailedToPlay(baseAd, adError)
    }

    override fun onAdStart(baseAd: BaseAd) {
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onClick(view: View?) {
        nativeAd.performCTA()
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        listener?.onAdFailedToShow(this, adError.toAdError())
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }

    override fun createMediaContentView(context: Context): MediaView {
        // Returns the cached view when there is one, so repeated calls share one MediaView; a new
        // view is cached for later calls.
        return mediaView ?: MediaView(context).apply {
            nativeAd.mediaAspectRatio.takeIf { it != 0f }?.let {
                mediaContentAspectRatio = it
            }
            mediaView = this
        }
    }

    override fun createAdChoicesContentView(context: Context): FrameLayout {
        return adChoicesLayout ?: FrameLayout(context).apply {
            // 20 dp in pixels; at density 2.75 this gives 55 px, used for both width and height.
            val size = (20 * context.resources.displayMetrics.density).roundToInt()
            layoutParams = ViewGroup.LayoutParams(size, size)
            adChoicesLayout = this
        }
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        // If the renderer's media slot holds a MediaView as its first child, that view is reused;
        // otherwise createMediaContentView returns the cached view or a new one.
        val placedMediaView = assets.mediaView?.getChildAt(0)

        val mediaContent = ((placedMediaView as? MediaView)
            ?: createMediaContentView(view.context))
        val clickables = assets.clickableViews
        // The media view is added to the clickables, so it reaches both registration and
        // overrideClickHandling.
        clickables.add(mediaContent)
        if (registered) {
            overrideClickHandling(clickables)
        } else {
            val adChoiceView = assets.adChoicesView?.getChildAt(0)

            // Found the same way as the media view: the first child of the AdChoices slot, or else
            // the cached or new container.
            val adChoicesLayout = adChoiceView as? FrameLayout
                ?: createAdChoicesContentView(view.context)
            // Registers the AdChoices container, media view, icon view and clickables with Vungle,
            // on the first render only.
            nativeAd.registerViewForInteraction(
                adChoicesLayout,
                mediaContent,
                assets.iconView,
                clickables
            )
            registered = true
        }
    }
}
