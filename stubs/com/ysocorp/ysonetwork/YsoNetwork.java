// Stand-in for the Yso Network ad SDK, written for this project.
package com.ysocorp.ysonetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an ad from the markup of a won bid, keyed by the unit key; answers on the main thread.
 * A show displays, then closes the ad; an ad shows once.
 */
public final class YsoNetwork {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> loaded = new HashMap<>();
    private static volatile boolean initialized;

    private YsoNetwork() {
    }

    public static String getSdkVersion() {
        return "1.2.7";
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialize() {
        return initialized;
    }

    /** The signal a bid request carries; null before initialize. */
    public static String getSignal() {
        return initialized ? "yso-signal" : null;
    }

    public static void bannerLoad(String key, String bidResponse, YNLoadListener listener) {
        load(key, bidResponse, listener);
    }

    public static void interstitialLoad(String key, String bidResponse, YNLoadListener listener) {
        load(key, bidResponse, listener);
    }

    public static void rewardedLoad(String key, String bidResponse, YNLoadListener listener) {
        load(key, bidResponse, listener);
    }

    /** The loaded banner of the key, showing its markup. */
    public static View bannerView(String key, Context context) {
        WebView view = new WebView(context);
        view.loadData(take(key), "text/html", "UTF-8");
        return view;
    }

    public static void interstitialShow(String key, Activity activity, YNShowListener listener) {
        show(key, listener, false);
    }

    public static void rewardedShow(String key, Activity activity, YNShowListener listener) {
        show(key, listener, true);
    }

    private static void load(String key, String markup, YNLoadListener listener) {
        MAIN.post(() -> {
            if (key == null || key.trim().isEmpty() || markup == null || markup.trim().isEmpty()) {
                listener.onLoadFailed("No fill");
                return;
            }
            synchronized (loaded) {
                loaded.put(key, markup);
            }
            listener.onLoad();
        });
    }

    private static String take(String key) {
        synchronized (loaded) {
            return loaded.remove(key);
        }
    }

    private static void show(String key, YNShowListener listener, boolean rewarded) {
        String markup = take(key);
        MAIN.post(() -> {
            if (markup == null) {
                listener.onShowFailed("No ad loaded");
                return;
            }
            listener.onDisplay();
            listener.onClose(rewarded);
        });
    }
}
