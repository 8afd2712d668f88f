// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

public final class OguryReward {
    OguryReward() {
    }
}
