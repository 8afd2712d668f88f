package com.velvovik.mediation.core

/**
 * Loader that starts loading at once, on the thread of the request.
 */
interface MediationAdLoaderWork : MediationAdLoader {
    /**
     * Runs on the request's thread and is not moved to the main thread.
     */
    fun loadAd(request: MediationAdUnitRequest)
}
