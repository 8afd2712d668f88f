package com.velvovik.mediation.core

/**
 * Request for an interstitial ad.
 */
interface MediationInterstitialAdRequest : MediationScreenAdRequest
