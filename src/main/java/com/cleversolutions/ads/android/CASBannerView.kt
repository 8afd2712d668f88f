package com.cleversolutions.ads.android

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdViewListener
import com.velvovik.internal.content.banner.BannerViewController

/**
 * View that hosts a banner ad. A view with no manager id (as inflated from a layout) takes the id
 * of the last manager built when it loads. Attached to a shown window it loads by itself unless
 * the loading mode is manual, and refreshes its ad after [refreshInterval] seconds.
 */
class CASBannerView private constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    casId: String
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Gives the View constructors that layout inflation needs. These views get an empty casId.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            this(context, attrs, defStyleAttr, "")

    /** A view for the manager of [casId]. */
    constructor(context: Context, casId: String) : this(context, null, 0, casId)

    private val controller = BannerViewController(context, this, casId, attrs, defStyleAttr)

    /**
     * The global interval is applied at creation. Setting refreshInterval later overrides it for
     * this view only.
     */
    init {
        controller.setRefreshInterval(CAS.settings.bannerRefreshInterval)
    }

    var size: AdSize
        get() = controller.adSize
        set(value) {
            controller.adSize = value
        }

    var adListener: AdViewListener?
        get() = controller.adViewListener
        set(value) {
            controller.adViewListener = value
        }

    /** Seconds between refreshes; below 5 turns refresh off. The settings file may lock it. */
    var refreshInterval: Int
        get() = controller.refreshInterval
        set(value) {
            controller.setRefreshInterval(value)
        }

    fun load() {
        controller.loadAd(context)
    }

    /** Stops loading and refreshing and destroys the shown ad. */
    fun destroy() {
        // Unlike detaching, this also releases the shown ad.
        controller.isActive = false
        controller.refreshJob.cancelJob()
        controller.releaseAd(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onShownChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching keeps the ad. Re-attaching while shown schedules the countdown again.
        controller.refreshJob.cancelJob()
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Guarded like onVisibilityChanged, so a window change before attach does nothing.
        if (isAttachedToWindow) onShownChanged()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Also called while the view is built, before the controller exists.
        if (isAttachedToWindow) onShownChanged()
    }

    /** A shown banner loads its first ad or counts down to the next; a hidden one waits. */
    private fun onShownChanged() {
        // isShown covers this view and its ancestors, and windowVisibility covers the window
        // itself.
        if (isShown && windowVisibility == View.VISIBLE) {
            if (controller.currentAd == null) {
                controller.loadIfReady()
            } else if (!controller.refreshJob.isJobActive()) {
                controller.refreshJob.schedule(controller)
            }
        } else {
            controller.refreshJob.cancelJob()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = 0
        var height = 0
        // Size is the largest visible child. GONE children take no space.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            width = maxOf(width, child.measuredWidth)
            height = maxOf(height, child.measuredHeight)
        }
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            // Every child fills the whole view from the top-left corner.
            getChildAt(i).layout(0, 0, r - l, b - t)
        }
    }
}
