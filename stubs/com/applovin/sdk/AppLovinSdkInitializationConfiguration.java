// Stand-in for the ad network's SDK, written for this project.
package com.applovin.sdk;

import android.content.Context;
import java.util.List;

public final class AppLovinSdkInitializationConfiguration {
    final String sdkKey;

    private AppLovinSdkInitializationConfiguration(String sdkKey) { this.sdkKey = sdkKey; }

    /**
     * The context and every setter's value are dropped here, and only the SDK key reaches the
     * configuration. The SDK uses them.
     */
    public static Builder builder(String sdkKey, Context context) { return new Builder(sdkKey); }

    public static final class Builder {
        private final String sdkKey;

        Builder(String sdkKey) { this.sdkKey = sdkKey; }
        public Builder setMediationProvider(String value) { return this; }
        public Builder setAdUnitIds(List<String> value) { return this; }
        public Builder setPluginVersion(String value) { return this; }
        public AppLovinSdkInitializationConfiguration build() { return new AppLovinSdkInitializationConfiguration(sdkKey); }
    }
}
