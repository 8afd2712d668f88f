// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    /**
     * Does nothing in this stub; the real SDK stores the consent flag.
     */
    public static void setHasUserConsent(boolean value, Context context) { }
    public static void setDoNotSell(boolean value, Context context) { }
}
