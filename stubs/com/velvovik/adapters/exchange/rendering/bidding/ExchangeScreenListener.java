// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.rendering.bidding;

import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.api.rendering.ExchangeInterstitial;
import com.velvovik.adapters.exchange.rendering.models.ExchangeAdResponse;

/**
 * Full-screen ad events, called on the main thread. Every close is reported through
 * onRewardedClose.
 */
public interface ExchangeScreenListener {
    void onLoadSuccess(ExchangeInterstitial interstitial, ExchangeAdResponse response);

    void onLoadFailed(ExchangeInterstitial interstitial, ExchangeException error);

    void onAdOpened(ExchangeInterstitial interstitial);

    void onImpression(ExchangeInterstitial interstitial);

    void onClick(ExchangeInterstitial interstitial);

    void onAdLeftApp(ExchangeInterstitial interstitial);

    void onRewardedClose(ExchangeInterstitial interstitial);
}
