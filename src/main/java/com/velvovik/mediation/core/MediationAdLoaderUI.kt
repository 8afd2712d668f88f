package com.velvovik.mediation.core

/**
 * Loader that loads on the main thread.
 */
interface MediationAdLoaderUI : MediationAdLoader {
    /**
     * Called on the main thread, so the loader may create and touch views.
     */
    fun loadAdUI(request: MediationAdUnitRequest)
}
