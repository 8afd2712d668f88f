// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation;

import java.util.concurrent.atomic.AtomicInteger;

/** One loaded ad: a new auction each, a fixed revenue of 0.0025 per impression (a bid). */
public final class LevelPlayAdInfo {
    private static final AtomicInteger AUCTIONS = new AtomicInteger();

    private final String auctionId = "auction-" + AUCTIONS.incrementAndGet();
    private final String adUnitId;

    public LevelPlayAdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getInstanceId() {
        return adUnitId;
    }

    /**
     * Fixed here; LevelPlay names the network that served the ad.
     */
    public String getAdNetwork() {
        return "ironSource";
    }

    public String getCreativeId() {
        return "creative-" + auctionId;
    }

    public double getRevenue() {
        return 0.0025;
    }

    public String getPrecision() {
        return "BID";
    }
}
