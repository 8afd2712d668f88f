// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import com.mbridge.msdk.internal.ScreenHandler;
import com.mbridge.msdk.out.RewardInfo;
public class MBNewInterstitialHandler extends ScreenHandler {
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        request();
    }

    public boolean isReady() {
        return ready();
    }

    public void show() {
        present();
    }

    @Override
    protected void onLoaded() {
        if (listener == null) return;
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void onFailed(String msg) {
        if (listener != null) listener.onResourceLoadFail(ids, msg);
    }

    /**
     * Show, completion and close fire back to back with a completed view; in the real SDK, close
     * waits for the user.
     */
    @Override
    protected void onShown() {
        if (listener == null) return;
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }

    @Override
    protected void onShowFailed(String msg) {
        if (listener != null) listener.onShowFail(ids, msg);
    }
}
