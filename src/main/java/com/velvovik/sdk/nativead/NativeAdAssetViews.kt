package com.velvovik.sdk.nativead

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * The views of one native ad layout, one per asset; a layout without an asset leaves it null. The
 * network's media and AdChoices views are placed inside [mediaView] and [adChoicesView].
 */
class NativeAdAssetViews {
    var headlineView: TextView? = null
    var bodyView: TextView? = null
    var callToActionView: Button? = null
    var iconView: ImageView? = null
    var advertiserView: TextView? = null
    var storeView: TextView? = null
    var priceView: TextView? = null
    var starRatingView: View? = null
    /**
     * adChoicesView and mediaView are left out of clickableViews. Each read of clickableViews
     * builds a new list that the caller may change.
     */
    var adChoicesView: ViewGroup? = null
    var mediaView: CASMediaView? = null

    /** A new list of the asset views that take clicks: every text, icon and rating view set. */
    val clickableViews: MutableList<View>
        get() = listOfNotNull<View>(
            headlineView, bodyView, callToActionView, iconView,
            advertiserView, storeView, priceView, starRatingView
        ).toMutableList()
}
