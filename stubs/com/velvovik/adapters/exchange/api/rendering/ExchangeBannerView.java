// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.configuration.ExchangeConfig;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBannerListener;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid;
import com.velvovik.adapters.exchange.rendering.models.ExchangeAdResponse;

/** A banner that renders one bid's markup inside itself. */
public class ExchangeBannerView extends FrameLayout {

    public ExchangeBannerView(Context context, ExchangeConfig config) {
        super(context);
    }

    public void setActivityForVideo(Activity activity) {
    }

    /** Renders the bid's markup on the main thread; a bid without markup fails the request. */
    public void load(ExchangeBid bid, ExchangeBannerListener listener, ExchangeAdResponse response) {
        ExchangeRenderer.post(() -> {
            if (bid.adm == null || bid.adm.isEmpty()) {
                listener.failRequest(new ExchangeException("No ad markup in the bid"));
                return;
            }
            removeAllViews();
            addView(ExchangeRenderer.render(getContext(), bid.adm));
            listener.onAdLoaded();
            listener.onAdRendered();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
