// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

import android.content.Context;
import com.applovin.impl.StandIn;
import com.applovin.impl.sdk.j;

public final class AppLovinSdk {
    public static final String VERSION = "13.2.0";
    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinAdService adService = new AppLovinAdService();
    private final j core = new j();
    private Context context;
    private volatile String sdkKey;
    private volatile boolean initialized;

    public interface SdkInitializationListener { void onSdkInitialized(AppLovinSdkConfiguration config); }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public static synchronized Context context() { return instance.context; }

    public String getSdkKey() { return sdkKey; }
    public AppLovinSdkSettings getSettings() { return settings; }
    public AppLovinAdService getAdService() { return adService; }
    public boolean isInitialized() { return initialized; }
    public j a() { return core; }

    /**
     * This does nothing here. The SDK opens its mediation debugger.
     */
    public void showMediationDebugger() { }

    /**
     * Only the SDK key is taken from the configuration, and the listener always hears success
     * after one posted task.
     */
    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        sdkKey = config.sdkKey;
        StandIn.post(() -> {
            initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }
}
