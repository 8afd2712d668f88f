// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.velvovik.adapters.exchange.api.data.ExchangeAdType;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.configuration.ExchangeConfig;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBannerListener;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid;
import com.velvovik.adapters.exchange.rendering.models.ExchangeAdResponse;

/** A banner that renders one bid's markup inside itself. */
public class ExchangeBannerView extends FrameLayout {
    private final ExchangeConfig config;
    private Activity videoActivity;
    private WebView webView;

    public ExchangeBannerView(Context context, ExchangeConfig config) {
        super(context);
        this.config = config;
    }

    /** The activity that a video or a click opens from; without one the view's context is used. */
    public void setActivityForVideo(Activity activity) {
        videoActivity = activity;
    }

    /**
     * Renders the response, or the bid's own markup when there is none, on the main thread; the
     * listener then gets loaded and rendered, or failRequest when there is nothing to render.
     */
    public void load(ExchangeBid bid, ExchangeBannerListener listener, ExchangeAdResponse response) {
        ExchangeRenderer.post(() -> {
            String markup = response != null ? response.getMarkup() : bid.adm;
            if (markup == null || markup.isEmpty()) {
                listener.failRequest(new ExchangeException("No ad markup in the bid"));
                return;
            }
            clear();
            Context context = videoActivity != null ? videoActivity : getContext();
            webView = ExchangeRenderer.render(context, markup,
                    config.getAdType() == ExchangeAdType.VAST, listener::onAdClicked);
            addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdLoaded();
            listener.onAdRendered();
        });
    }

    public void destroy() {
        clear();
        videoActivity = null;
    }

    private void clear() {
        removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
