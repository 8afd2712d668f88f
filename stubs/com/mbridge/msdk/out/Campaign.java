// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.graphics.Bitmap;
import com.mbridge.msdk.internal.StandIn;
public class Campaign {
    private final String unitId;

    Campaign(String unitId) {
        this.unitId = unitId;
    }

    /**
     * These values are fixed, not taken from a served ad as in the real SDK.
     */
    public String getAppName() {
        return "Stand-in app " + unitId;
    }

    public String getAppDesc() {
        return "A stand-in native ad";
    }

    public String getAdCall() {
        return "Install";
    }

    public String getIconUrl() {
        return "https://stand-in.invalid/icon.png";
    }

    public double getRating() {
        return 4.5;
    }

    public void loadIconUrlAsyncWithBlock(OnImageLoadListener listener) {
        StandIn.post(() -> listener.loadSuccess(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 1));
    }
}
