/*
 * App-wide ad settings, reached through CAS.settings; the example sets loadingMode to 5 for manual
 * loading before building its manager. Privacy states are plain ints behind getter and setter
 * pairs, and consent is read per provider or vendor id.
 */
package com.cleversolutions.ads

/**
 * Global ad settings of the app.
 */
interface AdsSettings {
    var analyticsCollectionEnabled: Boolean
    var bannerRefreshInterval: Int
    var loadingMode: Int
    var mutedAdSounds: Boolean
    var allowInterstitialAdsWhenVideoCostAreLower: Boolean
    var debugMode: Boolean
    var testDeviceIDs: Set<String>
    var interstitialInterval: Int
    var trialAdFreeInterval: Int

    fun getCcpaStatus(): Int

    fun setCcpaStatus(status: Int)

    fun getUserConsent(): Int

    fun setUserConsent(consent: Int)

    fun getTaggedAudience(): Int

    fun setTaggedAudience(audience: Int)

    fun getAdditionalConsent(providerID: Int): Int

    fun getVendorConsent(vendorID: Int): Int

    fun restartInterstitialInterval()
}
