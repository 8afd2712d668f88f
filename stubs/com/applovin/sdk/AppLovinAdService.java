// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

import com.applovin.impl.StandIn;

public final class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        StandIn.post(() -> {
            if (StandIn.fills(zoneId)) listener.adReceived(new AppLovinAd(zoneId));
            else listener.failedToReceiveAd(204);
        });
    }

    public void loadNextAdForAdToken(String token, AppLovinAdLoadListener listener) {
        // A token is treated as a zone id here.
        loadNextAdForZoneId(token, listener);
    }
}
