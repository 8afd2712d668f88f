// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.content.Context;
import com.mbridge.msdk.internal.ScreenHandler;
public class MBRewardVideoHandler extends ScreenHandler {
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onFailed(String msg) {
        if (listener != null) listener.onVideoLoadFail(ids, msg);
    }

    /**
     * Close follows show at once and always reports a completed view; in the real SDK, the user
     * watches and closes the video.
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
