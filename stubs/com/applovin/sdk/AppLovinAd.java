// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

public final class AppLovinAd {
    final String zoneId;

    AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }
}
