package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A loaded ad of one network: its price, identity and the listener that receives its events.
 */
public interface MediationAd {

    /**
     * Null when no listener is set; events then reach no one.
     */
    @Nullable
    MediationAdListener getListener();

    void setListener(@Nullable MediationAdListener listener);

    /** Price per thousand impressions. */
    double getCostPerMille();

    /**
     * BiddingUnit sets this to the bid price when its bid arrives.
     */
    void setCostPerMille(double value);

    /** 0 - undisclosed, 1 - bid, 2 - price floor, 3 - estimated. */
    int getRevenuePrecision();

    void setRevenuePrecision(int value);

    @Nullable
    String getCreativeId();

    void setCreativeId(@Nullable String value);

    @NotNull
    String getUnitId();

    void setUnitId(@NotNull String value);

    /** Network id of the source; 33 until the request applies the real source. */
    int getSourceId();

    void setSourceId(int value);

    /** Network name, kept for custom sources (id 32). */
    @Nullable
    String getSourceName();

    void setSourceName(@Nullable String value);

    @Nullable
    MediationParameters getExtras();

    void setExtras(@Nullable MediationParameters value);

    boolean isExpired();

    /**
     * MediationAdBase drops the listener here, so later events are not delivered.
     */
    void destroy();
}
