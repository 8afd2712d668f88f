// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.rendering.bidding;

import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;

/** Banner events, called on the main thread. */
public interface ExchangeBannerListener {
    void onAdLoaded();

    void onAdRendered();

    void onAdClicked();

    void onAdHidden();

    void failRequest(ExchangeException exception);
}
