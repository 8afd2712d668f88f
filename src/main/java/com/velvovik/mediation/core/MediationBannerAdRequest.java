package com.velvovik.mediation.core;

import android.view.ViewGroup;

import com.cleversolutions.ads.AdSize;

/**
 * Request for an ad view format (banner, leaderboard, medium rectangle).
 */
public interface MediationBannerAdRequest extends MediationAdUnitRequest {

    AdSize getAdSize();

    /** Size id: 0 banner, 1 leaderboard, 2 medium rectangle, other ids for other sizes. */
    int getAdSizeId();

    /** Layout params of the fixed ad size. */
    ViewGroup.LayoutParams createAdLayout();

    /** Layout params of the adaptive ad size. */
    ViewGroup.LayoutParams createAdaptiveAdLayout();

    /**
     * Reports the loaded ad; its view comes later from createView on the main thread.
     */
    void onSuccess(MediationBannerAd ad);
}
