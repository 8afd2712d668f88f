/*
 * Extends MaxNativeAdView to hold at most one b instance, which getAdViewTracker exposes and
 * recycle releases and clears; render always recycles first, so a re-render never keeps the old
 * instance.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import com.applovin.impl.mediation.ads.a_2
import com.applovin.impl.mediation.ads.b
import com.applovin.impl.sdk.j
import com.applovin.impl.u2
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import java.util.concurrent.atomic.AtomicBoolean

class AdViewContainer(
    viewBinder: MaxNativeAdViewBinder,
    context: Context
) : MaxNativeAdView(viewBinder, context) {

    private var tracker: b? = null

    override fun getAdViewTracker(): b? {
        return tracker
    }

    override fun recycle() {
        tracker?.a()
        tracker = null
    }

    override fun render(ad: u2<*>, adListener: a_2.a_3?, sdk: j?) {
        recycle()
        val loadTracked: AtomicBoolean = ad.o0()
        val impressionTracked: AtomicBoolean = ad.m0()
        // If both flags from o0() and m0() are already true, no instance is created and the field
        // stays null.
        if (!loadTracked.get() || !impressionTracked.get()) {
            tracker = b(ad, this, adListener, sdk)
        }
    }
}
