// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl.sdk;

import com.applovin.impl.m4;

public class j {
    private final o winners = new o();
    private final m4 properties = new m4();

    public o T() { return winners; }
    public m4 h0() { return properties; }
}
