// Stand-in for the ad network's SDK, written for this project.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.impl.mediation.ads.a_2;
import com.applovin.impl.mediation.ads.b;
import com.applovin.impl.sdk.j;
import com.applovin.impl.u2;

public class MaxNativeAdView extends FrameLayout {
    private b tracker;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        // Only the main view is added here. The SDK also finds the bound child views by their ids.
        addView(binder.mainView);
    }

    public b getAdViewTracker() { return tracker; }

    public void recycle() {
        if (tracker != null) tracker.a();
        tracker = null;
    }

    public void render(u2<?> ad, a_2.a_3 listener, j sdk) {
        recycle();
        tracker = new b(ad, this, listener, sdk);
    }
}
