package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.sdk.nativead.NativeAdAssetViews

/**
 * A loaded native ad: its assets, filled in by the network subclass, and the hooks that bind the
 * network ad to the app's layout.
 */
abstract class MediationNativeAdContent : MediationAdBase, View.OnClickListener {

    /**
     * Without ids the ad starts with source 33 and an empty unit id, which the request replaces.
     */
    constructor() : super()

    constructor(sourceId: Int, unitId: String) : super(sourceId, unitId)

    var headline: String? = null
    var body: String? = null
    var callToAction: String? = null
    var advertiser: String? = null
    var store: String? = null
    var price: String? = null
    var starRating: Double? = null
    var reviewCount: Int? = null
    /**
     * Defaults to "Ad" rather than null, so an ad whose network gives no label still has one.
     */
    var adLabel: String? = "Ad"
    var icon: Drawable? = null
    var iconUri: Uri? = null
    var mediaImage: Drawable? = null
    var mediaImageUri: Uri? = null
    var hasMediaContent = false
    var hasVideoContent = false
    /** Width to height of the media content. */
    var mediaContentAspectRatio = 16f / 9f
    /** Minimum height in dp that the media view needs; 0 when there is none. */
    var mediaContentHeightRequired = 0

    /** The network's AdChoices view, or null when it has none. */
    open fun createAdChoicesContentView(context: Context): View? = null

    /** An image view with the main image; null when the ad has no image. */
    open fun createMediaContentView(context: Context): View? {
        val image = mediaImage
        val uri = mediaImageUri
        // With neither a drawable nor a URI there is nothing to show, so no view is made.
        if (image == null && uri == null) return null
        return ImageView(context).apply {
            // A drawable the network already loaded takes precedence; the URI is used only when
            // there is no drawable.
            if (image != null) setImageDrawable(image) else setImageURI(uri)
        }
    }

    /**
     * Binds the ad to [container], the app's layout placed in [view], whose asset views are in
     * [assets]; failures are reported to [listener].
     */
    abstract fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    )

    /** Undoes [onRenderedInView]. */
    open fun onDetachFromView(view: ViewGroup, container: ViewGroup, assets: NativeAdAssetViews) {
    }

    /** Clicks on the views given to [overrideClickHandling] arrive here. */
    override fun onClick(view: View?) {
    }

    /** Sends the clicks of [views] to [onClick]. */
    fun overrideClickHandling(views: List<View>) {
        for (view in views) {
            // This replaces any click listener the view had before, so the app's own handler stops
            // running.
            view.setOnClickListener(this)
        }
    }
}
