// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdChoicesView extends FrameLayout {
    /**
     * Stays empty in this stub; the SDK draws the AdChoices icon in it.
     */
    public AdChoicesView(Context context) {
        super(context);
    }
}
