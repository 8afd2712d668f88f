// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads;

/** Ad formats that signals are generated for. */
public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE,
    APP_OPEN_AD
}
