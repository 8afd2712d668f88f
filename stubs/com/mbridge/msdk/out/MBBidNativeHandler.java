// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.content.Context;
import java.util.Map;

public class MBBidNativeHandler extends MBNativeHandler {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    /**
     * Ignores the token, unlike the SDK's bid load.
     */
    public void bidLoad(String bidToken) {
        load();
    }

    public void bidRelease() {
        release();
    }
}
