// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl.mediation.ads;

import android.view.View;
import com.applovin.impl.StandIn;
import com.applovin.impl.sdk.j;
import com.applovin.impl.u2;

public class b {
    private u2<?> ad;

    public b(u2<?> ad, View view, a_2.a_3 listener, j sdk) {
        this.ad = ad;
        ad.o0().set(true);
        StandIn.post(() -> {
            if (this.ad != null && !ad.m0().getAndSet(true) && listener != null) listener.onNativeAdImpression(ad);
        });
    }

    public void a() { ad = null; }
}
