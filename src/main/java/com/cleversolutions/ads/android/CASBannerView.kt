package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * View that hosts a banner ad.
 */
class CASBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).layout(0, 0, r - l, b - t)
        }
    }
}
