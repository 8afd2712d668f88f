package com.velvovik.internal.content

import java.lang.ref.WeakReference

/**
 * Loads the loader's format again when it runs, unless the loader is gone.
 */
internal class AutoLoadTask(private val loaderRef: WeakReference<AdLoaderBase>) : Runnable {

    override fun run() {
        val loader = loaderRef.get() ?: return
        // Cleared first, so the loader no longer counts this task as its pending job.
        loader.loadJob = null
        AdLoaderBase.loadForRequestFormat(loader)
    }
}
