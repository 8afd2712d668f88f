// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad.common;

/** Names the mediation that requests the ads. */
public final class OguryMediation {
    public OguryMediation(String name, String version, String adapterVersion) {
    }
}
