package com.velvovik.sdk.nativead

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

/** The slot for a native ad's media; the network's own media view is placed inside it. */
class CASMediaView(context: Context) : FrameLayout(context) {
    /** How the media image is scaled in the slot. */
    var imageScaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_INSIDE
}
