package com.velvovik.internal.content.banner

import android.os.Handler
import android.view.View
import com.velvovik.sdk.base.CASHandler
import com.velvovik.sdk.base.CASJob
import java.lang.ref.WeakReference

/**
 * Loads a new ad into the banner view once the refresh interval has passed since the shown ad
 * was placed. It holds the controller weakly, so a pending refresh does not keep the view alive.
 */
internal class RefreshJob(controller: BannerViewController) : CASJob {

    /**
     * Replaced on each schedule, so the job follows the latest controller.
     */
    private var controllerRef = WeakReference(controller)

    @Volatile
    override var jobHandler: Handler? = null

    /** Refreshes started since the last load result. */
    var retryCount = 0

    /** Restarts the countdown of the controller's refresh interval; none runs below 1 second. */
    fun schedule(controller: BannerViewController) {
        // Cancels the pending countdown before starting the new one.
        cancelJob()
        controllerRef = WeakReference(controller)
        val seconds = controller.refreshInterval
        // For example, 30 seconds posts the run 30000 ms later; 0 or less schedules nothing.
        if (seconds > 0) CASHandler.main(seconds * 1000, this)
    }

    override fun cancelJob() {
        jobHandler?.removeCallbacks(this)
        jobHandler = null
    }

    override fun isJobActive(): Boolean = jobHandler != null

    /** A hidden banner is not refreshed; it is scheduled again when its window shows. */
    override fun run() {
        // A cancelled job whose run was already queued stops here.
        if (jobHandler == null) return
        jobHandler = null
        val controller = controllerRef.get() ?: return
        val view = controller.bannerView
        if (!view.isShown || view.windowVisibility != View.VISIBLE) return
        // Counted only when a refresh actually starts loading.
        retryCount++
        // The shown ad stays until the new one replaces it.
        controller.loaded = false
        controller.loadAd(null)
    }
}
