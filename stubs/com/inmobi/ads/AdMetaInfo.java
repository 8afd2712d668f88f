// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.inmobi.ads;

import org.json.JSONObject;

public final class AdMetaInfo {
    private final String creativeID;
    private final JSONObject bidInfo = new JSONObject();

    AdMetaInfo(long placementId) {
        creativeID = "stand-in-creative-" + placementId;
        try {
            bidInfo.put("adSourceName", "InMobi").put("bid", 1.0);
        } catch (Exception ignored) {
        }
    }

    public String getCreativeID() {
        return creativeID;
    }

    public JSONObject getBidInfo() {
        return bidInfo;
    }

    /**
     * Always 1.0 here, not the price of the auction.
     */
    public double getBid() {
        return bidInfo.optDouble("bid");
    }
}
