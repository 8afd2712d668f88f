/*
 * IronSource banner layout that takes its activity from a ContextService and can report itself as
 * not visible through a flag.
 */
package com.velvovik.adapters.ironsource

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import com.velvovik.mediation.ContextService
import com.ironsource.mediationsdk.IronSourceBannerLayout

internal class BannerLayout(
    private val contextService: ContextService
) : IronSourceBannerLayout(contextService.context) {

    var flagToDisableAutoRefreshByISMediation = false

    override fun getActivity(): Activity? {
        return contextService.activityOrNull
    }

    /**
     * The copy keeps this type, the same ContextService, the banner size and the placement name.
     */
    override fun b(): IronSourceBannerLayout {
        return BannerLayout(contextService).also {
            it.setBannerSize(getSize())
            it.placementName = placementName
        }
    }

    /**
     * While the flag is true, this returns false without asking the view itself.
     */
    override fun getGlobalVisibleRect(rect: Rect?, point: Point?): Boolean {
        return !flagToDisableAutoRefreshByISMediation && super.getGlobalVisibleRect(rect, point)
    }
}
