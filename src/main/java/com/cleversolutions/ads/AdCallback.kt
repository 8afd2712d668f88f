package com.cleversolutions.ads

/**
 * Events of one full-screen ad show.
 */
interface AdCallback {
    /**
     * Implementers must handle these four events. onComplete does nothing by default.
     */
    fun onShown(ad: AdStatusHandler)

    fun onShowFailed(message: String)

    fun onClicked()

    fun onClosed()

    /** The user earned the reward of a rewarded ad. */
    fun onComplete() {
    }
}
