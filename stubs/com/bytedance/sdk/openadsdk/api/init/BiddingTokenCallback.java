// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.bytedance.sdk.openadsdk.api.init;

public interface BiddingTokenCallback {
    void onBiddingTokenCollected(String token);
}
