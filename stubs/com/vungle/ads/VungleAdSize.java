// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

public final class VungleAdSize {
    public static final VungleAdSize BANNER = new VungleAdSize();
    public static final VungleAdSize BANNER_LEADERBOARD = new VungleAdSize();
    public static final VungleAdSize MREC = new VungleAdSize();

    private VungleAdSize() {
    }
}
