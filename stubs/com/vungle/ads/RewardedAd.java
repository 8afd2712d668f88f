// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

import android.content.Context;

public final class RewardedAd extends BaseFullscreenAd {
    private String userId;

    public RewardedAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
