// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ironsource.mediationsdk.impressionData;

import com.unity3d.mediation.LevelPlayAdInfo;

/** The revenue of one shown ad, as the ad info of its auction gives it. */
public final class ImpressionData {
    private final LevelPlayAdInfo info;

    public ImpressionData(LevelPlayAdInfo info) {
        this.info = info;
    }

    public String getAuctionId() {
        return info.getAuctionId();
    }

    public String getAdNetwork() {
        return info.getAdNetwork();
    }

    public String getPrecision() {
        return info.getPrecision();
    }

    public String getCreativeId() {
        return info.getCreativeId();
    }

    public String getInstanceId() {
        return info.getInstanceId();
    }

    public double getRevenue() {
        return info.getRevenue();
    }
}
