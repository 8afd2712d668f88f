// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
