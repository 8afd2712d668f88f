package com.velvovik.sdk

/** Receives each ad impression with its revenue details. */
fun interface OnAdImpressionListener {
    /**
     * A single abstract method, so Kotlin callers can pass a lambda.
     */
    fun onAdImpression(ad: AdContentInfo)
}
