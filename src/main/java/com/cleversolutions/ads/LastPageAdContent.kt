package com.cleversolutions.ads

/**
 * Content of the ad shown when no interstitial is available; it needs a non-empty
 * [destinationURL].
 */
class LastPageAdContent(val destinationURL: String)
