/*
 * Runs once per loaded ad, and any failure while destroying or delivering the ad is logged under
 * the CAS.AI tag rather than thrown to whoever runs the task.
 */
package com.velvovik.internal.content

import android.util.Log
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.mediation.core.MediationAd
import java.lang.ref.WeakReference

/**
 * Hands a loaded ad to its loader on the main thread; an ad whose loader is gone is destroyed.
 */
internal class LoadedAdTask(
    private val loaderRef: WeakReference<AdLoaderBase>,
    private val ad: MediationAd
) : Runnable {

    override fun run() {
        val loader = loaderRef.get()
        if (loader == null) {
            try {
                ad.destroy()
            } catch (e: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "On Destroy ad" + ThrowableFormatter.format(e, StringBuilder(": ")))
            }
            return
        }
        // Cleared before onLoadedAd, as AutoLoadTask also does, so the loader holds no pending job
        // while it handles the ad.
        loader.loadJob = null
        try {
            loader.onLoadedAd(ad)
        } catch (e: Throwable) {
            Log.println(
                Log.ERROR, "CAS.AI",
                loader.logTag + ": On Ad Loaded" + ThrowableFormatter.format(e, StringBuilder(": "))
            )
        }
    }
}
