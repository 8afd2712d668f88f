// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeApiException;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.configuration.ExchangeConfig;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeScreenListener;
import com.velvovik.adapters.exchange.rendering.models.ExchangeAdResponse;

/**
 * A full-screen ad for one bid. A show covers the host activity with the rendered markup, reports
 * opened and impression, then closes and reports the close; an ad shows once.
 */
public class ExchangeInterstitial {
    private final Host host = new Host();
    private final ModelHolder modelHolder = new ModelHolder();
    private ExchangeScreenListener listener;
    private float backgroundOpacity = 1f;
    private ExchangeConfig config;
    private ExchangeBid bid;
    private ViewGroup shownIn;
    private FrameLayout shownView;
    private WebView webView;

    public ExchangeInterstitial(Context context) {
    }

    public void setInterstitialViewListener(ExchangeScreenListener listener) {
        this.listener = listener;
    }

    /** Opacity of the black background behind the creative, 0 to 1. */
    public void setPubBackGroundOpacity(float opacity) {
        backgroundOpacity = opacity;
    }

    /** Takes the bid for a show; the listener gets the result on the main thread. */
    public void load(ExchangeConfig config, ExchangeBid bid) {
        ExchangeRenderer.post(() -> {
            ExchangeScreenListener l = listener;
            if (bid.adm == null || bid.adm.isEmpty()) {
                if (l != null) l.onLoadFailed(this, new ExchangeException("No ad markup in the bid"));
                return;
            }
            this.config = config;
            this.bid = bid;
            if (l != null) l.onLoadSuccess(this, new ExchangeAdResponse(bid.adm));
        });
    }

    public Host getHost() {
        return host;
    }

    public ModelHolder getModelHolder() {
        return modelHolder;
    }

    public void show(Activity activity) throws ExchangeApiException {
        present(activity, config);
    }

    public void show(Activity activity, ExchangeConfig config) throws ExchangeApiException {
        present(activity, config);
    }

    public void destroy() {
        removeShownView();
        listener = null;
        bid = null;
        modelHolder.model = null;
        host.activity = null;
    }

    private void present(Activity activity, ExchangeConfig config) throws ExchangeApiException {
        Model model = modelHolder.model;
        Activity hostActivity = host.activity != null ? host.activity : activity;
        if (bid == null || model == null || config == null) {
            throw new ExchangeApiException("No ad loaded");
        }
        bid = null;
        modelHolder.model = null;
        ViewGroup root = hostActivity.findViewById(android.R.id.content);
        FrameLayout container = new FrameLayout(hostActivity);
        container.setBackgroundColor(Color.argb(Math.round(255 * backgroundOpacity), 0, 0, 0));
        webView = ExchangeRenderer.render(hostActivity, model.markup, model.vast, () -> {
            ExchangeScreenListener l = listener;
            if (l != null) {
                l.onClick(this);
                l.onAdLeftApp(this);
            }
        });
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shownIn = root;
        shownView = container;
        ExchangeRenderer.post(() -> {
            ExchangeScreenListener l = listener;
            if (l != null) {
                l.onAdOpened(this);
                l.onImpression(this);
            }
        });
        ExchangeRenderer.post(() -> {
            removeShownView();
            ExchangeScreenListener l = listener;
            if (l != null) l.onRewardedClose(this);
        });
    }

    private void removeShownView() {
        if (shownIn != null) {
            shownIn.removeView(shownView);
            shownIn = null;
            shownView = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /** The activity a show covers. */
    public static final class Host {
        private Activity activity;

        public void attach(Activity activity) {
            this.activity = activity;
        }
    }

    /** Prepares the model of the loaded creative that the next show renders. */
    public final class ModelHolder {
        private Model model;

        public Model prepareModel() {
            ExchangeBid loaded = bid;
            model = new Model(loaded != null ? loaded.adm : "");
            return model;
        }
    }

    /** What a show renders: the markup, as VAST when {@code vast}, and whether video starts muted. */
    public static final class Model {
        public boolean vast;
        public boolean startVideoMuted;
        final String markup;

        Model(String markup) {
            this.markup = markup;
        }
    }
}
