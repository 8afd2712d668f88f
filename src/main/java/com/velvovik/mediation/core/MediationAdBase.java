package com.velvovik.mediation.core;

import com.velvovik.mediation.api.MediationAdListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of network ads: holds the fields of {@link MediationAd}. Without a source id the ad starts
 * with 33, which the request replaces with the source of its unit.
 */
public class MediationAdBase implements MediationAd {

    /**
     * Volatile, so a listener that destroy dropped on one thread is seen as null on the others.
     */
    @Nullable
    private volatile MediationAdListener listener;
    /**
     * Zero until a price is set; with the default precision 2 the request floor applies.
     */
    private double costPerMille = 0.0;
    /** Non-zero, so an ad without its own price takes the request floor. */
    private int revenuePrecision = 2;
    @Nullable
    private String creativeId;
    @NotNull
    private String unitId;
    private int sourceId;
    @Nullable
    private String sourceName;
    @Nullable
    private MediationParameters extras;
    /**
     * Package-private and volatile, so classes in this package can mark the ad expired from any
     * thread and isExpired sees it at once.
     */
    volatile boolean expired;

    public MediationAdBase() {
        // The unit id starts empty and is set later through setUnitId.
        this(33, "");
    }

    public MediationAdBase(int sourceId, @NotNull String unitId) {
        this.sourceId = sourceId;
        this.unitId = unitId;
    }

    @Nullable
    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    @Override
    public void setListener(@Nullable MediationAdListener listener) {
        this.listener = listener;
    }

    @Override
    public double getCostPerMille() {
        return costPerMille;
    }

    @Override
    public void setCostPerMille(double value) {
        costPerMille = value;
    }

    @Override
    public int getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public void setRevenuePrecision(int value) {
        revenuePrecision = value;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void setCreativeId(@Nullable String value) {
        creativeId = value;
    }

    @NotNull
    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setUnitId(@NotNull String value) {
        unitId = value;
    }

    @Override
    public int getSourceId() {
        return sourceId;
    }

    @Override
    public void setSourceId(int value) {
        sourceId = value;
    }

    @Nullable
    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public void setSourceName(@Nullable String value) {
        sourceName = value;
    }

    @Nullable
    @Override
    public MediationParameters getExtras() {
        return extras;
    }

    @Override
    public void setExtras(@Nullable MediationParameters value) {
        extras = value;
    }

    @Override
    public boolean isExpired() {
        // No locking is needed; the volatile field gives the latest value.
        return expired;
    }

    /**
     * Drops the listener, so events the network sends after destroy reach no one.
     */
    @Override
    public void destroy() {
        listener = null;
    }
}
