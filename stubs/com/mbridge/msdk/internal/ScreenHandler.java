// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.internal;

import com.mbridge.msdk.out.BaseExtraInterfaceForHandler;
import com.mbridge.msdk.out.MBridgeIds;
import org.json.JSONObject;

// Full-screen handlers: one load, one show, events on the main thread.
public abstract class ScreenHandler implements BaseExtraInterfaceForHandler {
    protected final MBridgeIds ids = new MBridgeIds();
    private final String unitId;
    private boolean loaded;

    protected ScreenHandler(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void setExtraInfo(JSONObject extra) {
    }

    public void playVideoMute(int mute) {
    }

    public String getCreativeIdWithUnitId() {
        return loaded ? StandIn.creativeId(unitId) : null;
    }

    protected boolean ready() {
        return loaded;
    }

    /**
     * Fill depends only on the unit id being non-blank and the answer is posted to the main
     * thread; the real SDK requests an ad from its servers.
     */
    protected void request() {
        loaded = false;
        StandIn.post(() -> {
            if (StandIn.fills(unitId)) {
                loaded = true;
                onLoaded();
            } else {
                onFailed(StandIn.NO_FILL);
            }
        });
    }

    protected void present() {
        if (!loaded) {
            StandIn.post(() -> onShowFailed("no ads available can show"));
            return;
        }
        loaded = false;
        StandIn.post(this::onShown);
    }

    protected abstract void onLoaded();

    protected abstract void onFailed(String msg);

    protected abstract void onShown();

    protected abstract void onShowFailed(String msg);
}
