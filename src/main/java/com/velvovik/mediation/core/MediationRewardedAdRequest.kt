package com.velvovik.mediation.core

/**
 * Request for an rewarded ad.
 */
interface MediationRewardedAdRequest : MediationScreenAdRequest
