package com.velvovik.mediation.api;

import android.app.Activity;

import com.cleversolutions.ads.AdError;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.DebugUnit;
import com.velvovik.mediation.core.MediationAd;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the events of a loaded ad while it is shown.
 */
public interface MediationAdListener extends DebugUnit {

    ContextService getContextService();

    /**
     * The activity to show the ad in; when there is none, the show failure is already reported
     * and null is returned.
     */
    @Nullable
    Activity requireUIContext(MediationAd ad);

    void onAdShowed(MediationAd ad);

    void onAdImpression(MediationAd ad);

    void onAdClicked(MediationAd ad);

    /**
     * Don't call this after requireUIContext returns null, because that failure is already
     * reported.
     */
    void onAdFailedToShow(MediationAd ad, AdError error);

    void onAdDismissed(MediationAd ad);

    void onUserEarnedReward(MediationAd ad);

    void onAdExpired(MediationAd ad);
}
