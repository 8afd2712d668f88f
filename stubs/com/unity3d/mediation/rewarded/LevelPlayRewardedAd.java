// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.internal.FullScreenAd;

public final class LevelPlayRewardedAd extends FullScreenAd<LevelPlayRewardedAdListener> {
    public LevelPlayRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    @Override
    protected void onShown(LevelPlayRewardedAdListener listener, LevelPlayAdInfo info) {
        // Every show rewards in this stub, unlike LevelPlay.
        listener.onAdRewarded(new LevelPlayReward(), info);
    }
}
