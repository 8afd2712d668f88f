// Stand-in for the ad network's SDK, written for this project.
package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAd;

public class a_2 {
    public interface a_3 {
        void onNativeAdImpression(MaxAd ad);
    }
}
