// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.internal.FullScreenAdBase;
import com.google.android.gms.ads.internal.StandIn;

public final class InterstitialAd extends FullScreenAdBase {
    private InterstitialAd(String adUnitId) {
        super(adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        StandIn.post(() -> {
            // Fill here needs only a non-blank unit id, while the real SDK asks the ad server.
            if (StandIn.fills(adUnitId)) loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
            else loadCallback.onAdFailedToLoad(StandIn.noFill());
        });
    }

    public void show(Activity activity) {
        present(activity, null);
    }
}
