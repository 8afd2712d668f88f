// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.configuration;

import android.util.Size;
import com.velvovik.adapters.exchange.api.data.ExchangeAdType;

/** How one ad is rendered: its type, size in dp, and for full-screen ads reward and sound. */
public class ExchangeConfig {
    public Size size;
    public boolean startVideoMuted;
    private ExchangeAdType adType = ExchangeAdType.BANNER;
    private boolean rewarded;

    public void setAdType(ExchangeAdType adType) {
        this.adType = adType;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }
}
