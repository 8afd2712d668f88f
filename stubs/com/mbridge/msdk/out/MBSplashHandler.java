// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.mbridge.msdk.out;

import android.view.View;
import android.view.ViewGroup;
import com.mbridge.msdk.internal.ScreenHandler;
public class MBSplashHandler extends ScreenHandler {
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private ViewGroup container;

    public MBSplashHandler(String placementId, String unitId, boolean canSkip, int countDownSeconds) {
        super(unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void setOrientation(int orientation) {
    }

    public void setSupportZoomOut(boolean support) {
    }

    public void preLoad() {
        request();
    }

    public void preLoadByToken(String token) {
        request();
    }

    public boolean isReady(String token) {
        return ready();
    }

    public void show(ViewGroup container, String token) {
        this.container = container;
        present();
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
    }

    @Override
    protected void onLoaded() {
        if (loadListener != null) loadListener.onLoadSuccessed(ids, 1);
    }

    @Override
    protected void onFailed(String msg) {
        if (loadListener != null) loadListener.onLoadFailed(ids, msg, 1);
    }

    /**
     * Only a blank view is added and dismissal follows at once, unlike the real splash ad, which
     * shows its creative and counts down.
     */
    @Override
    protected void onShown() {
        if (container != null) container.addView(new View(container.getContext()));
        if (showListener == null) return;
        showListener.onShowSuccessed(ids);
        showListener.onDismiss(ids, 2);
    }

    @Override
    protected void onShowFailed(String msg) {
        if (showListener != null) showListener.onShowFailed(ids, msg);
    }
}
