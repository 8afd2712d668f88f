// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.content.Context;
import android.widget.FrameLayout;
import com.mbridge.msdk.internal.StandIn;
import org.json.JSONObject;

// Loads on the main thread; the impression follows once the loaded view is attached.
public class MBBannerView extends FrameLayout implements BaseExtraInterfaceForHandler {
    private final MBridgeIds ids = new MBridgeIds();
    private String unitId;
    private BannerAdListener listener;
    private boolean loaded;
    private boolean impressed;

    public MBBannerView(Context context) {
        super(context);
    }

    /**
     * Size and placement id are ignored here; only the unit id is kept.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
    }

    /**
     * Ignored, so this banner never refreshes, whereas the real banner reloads at the interval it
     * is given.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setExtraInfo(JSONObject extra) {
    }

    public String getCreativeIdWithUnitId() {
        return loaded ? StandIn.creativeId(unitId) : null;
    }

    public void load() {
        loaded = false;
        impressed = false;
        StandIn.post(() -> {
            BannerAdListener l = listener;
            if (l == null) return;
            if (!StandIn.fills(unitId)) {
                l.onLoadFailed(ids, StandIn.NO_FILL);
                return;
            }
            loaded = true;
            l.onLoadSuccessed(ids);
            if (isAttachedToWindow()) StandIn.post(this::impression);
        });
    }

    public void loadFromBid(String bidToken) {
        load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) StandIn.post(this::impression);
    }

    private void impression() {
        if (!loaded || impressed || listener == null) return;
        impressed = true;
        listener.onLogImpression(ids);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (loaded && listener != null) listener.onClick(ids);
        return true;
    }

    public void release() {
        loaded = false;
        listener = null;
        removeAllViews();
    }
}
