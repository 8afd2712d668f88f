// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl.sdk;

import com.applovin.impl.u2;

public class o {
    public void a(u2<?> ad) {
    }
}
