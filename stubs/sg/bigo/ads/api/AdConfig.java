// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public final class AdConfig {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdConfig() {
    }

    /** Every answer of the SDK arrives on the main thread. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static final class Builder {
        /**
         * Ignored here; the real SDK needs the app id.
         */
        public Builder setAppId(String appId) {
            return this;
        }

        public AdConfig build() {
            return new AdConfig();
        }
    }
}
