// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeApiException;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.configuration.ExchangeConfig;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeScreenListener;
import com.velvovik.adapters.exchange.rendering.models.ExchangeAdResponse;

/** A full-screen ad for one bid: a show reports opened and impression, then the close; once. */
public class ExchangeInterstitial {
    private final Host host = new Host();
    private final ModelHolder modelHolder = new ModelHolder();
    private ExchangeScreenListener listener;
    private ExchangeBid bid;

    public ExchangeInterstitial(Context context) {
    }

    public void setInterstitialViewListener(ExchangeScreenListener listener) {
        this.listener = listener;
    }

    public void setPubBackGroundOpacity(float opacity) {
    }

    /** Takes the bid for a show; the listener gets the result on the main thread. */
    public void load(ExchangeConfig config, ExchangeBid bid) {
        ExchangeRenderer.post(() -> {
            if (listener == null) return;
            if (bid.adm == null || bid.adm.isEmpty()) {
                listener.onLoadFailed(this, new ExchangeException("No ad markup in the bid"));
                return;
            }
            this.bid = bid;
            listener.onLoadSuccess(this, new ExchangeAdResponse());
        });
    }

    public Host getHost() {
        return host;
    }

    public ModelHolder getModelHolder() {
        return modelHolder;
    }

    public void show(Activity activity) throws ExchangeApiException {
        show(activity, null);
    }

    public void show(Activity activity, ExchangeConfig config) throws ExchangeApiException {
        if (bid == null) throw new ExchangeApiException("No ad loaded");
        bid = null;
        ExchangeRenderer.post(() -> {
            if (listener == null) return;
            listener.onAdOpened(this);
            listener.onImpression(this);
            listener.onRewardedClose(this);
        });
    }

    public void destroy() {
        listener = null;
        bid = null;
    }

    public static final class Host {
        public void attach(Activity activity) {
        }
    }

    public static final class ModelHolder {
        public Model prepareModel() {
            return new Model();
        }
    }

    /** How the next show renders: as VAST video or not, and whether video starts muted. */
    public static final class Model {
        public boolean vast;
        public boolean startVideoMuted;
    }
}
