// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads;

import android.content.Context;
import sg.bigo.ads.api.AdConfig;

public final class BigoAdSdk {
    private static volatile Context context;

    private BigoAdSdk() {
    }

    public interface InitListener {
        void onInitialized();
    }

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        BigoAdSdk.context = context.getApplicationContext();
        AdConfig.post(listener::onInitialized);
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    public static String getSDKVersionName() {
        return "5.3.0";
    }
}
