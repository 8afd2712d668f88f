// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.bytedance.sdk.openadsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.bytedance.sdk.openadsdk.api.init.BiddingTokenCallback;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;

/** Every answer of the SDK arrives on the main thread. */
public final class PAGSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Context context;

    private PAGSdk() {
    }

    public interface PAGInitCallback {
        void success();

        void fail(int code, String message);
    }

    /**
     * This stub always answers success and never calls fail.
     */
    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        PAGSdk.context = context.getApplicationContext();
        post(callback::success);
    }

    public static boolean isInitSuccess() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    public static String getSDKVersion() {
        return "7.1.0.0";
    }

    public static void getBiddingToken(BiddingTokenCallback callback) {
        post(() -> callback.onBiddingTokenCollected("pag-token-" + System.nanoTime()));
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }
}
