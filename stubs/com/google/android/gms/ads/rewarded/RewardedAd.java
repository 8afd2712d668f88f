// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.internal.FullScreenAdBase;
import com.google.android.gms.ads.internal.StandIn;

public final class RewardedAd extends FullScreenAdBase {
    private RewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        // Fills any non-blank unit id without asking the ad server, unlike the SDK.
        StandIn.post(() -> {
            if (StandIn.fills(adUnitId)) loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            else loadCallback.onAdFailedToLoad(StandIn.noFill());
        });
    }

    /** The reward listener gets one reward after the paid event, before dismissal. */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        present(activity, rewardListener);
    }
}
