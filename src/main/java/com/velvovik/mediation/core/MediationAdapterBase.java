package com.velvovik.mediation.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cleversolutions.ads.AdError;
import com.velvovik.internal.mediation.MediationAdapterConfig;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.MediationUserPrivacy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of a network adapter. The framework initializes it once through {@link #getConfig()} and
 * then asks it for a loader per request; a format the adapter does not override fails the
 * request.
 */
public abstract class MediationAdapterBase {

    /**
     * One config per adapter; getAdapter leads back to this instance.
     */
    private final MediationAdapterConfig config = new MediationAdapterConfig() {
        @NotNull
        @Override
        public MediationAdapterBase getAdapter() {
            return MediationAdapterBase.this;
        }
    };

    /** Settings of the adapter's network and its initialization state. */
    @NotNull
    public final MediationAdapterConfig getConfig() {
        return config;
    }

    /** The request passed to {@link #initAds}; the adapter answers it once its SDK is ready. */
    @NotNull
    public final MediationInitAdRequest getInitRequest() {
        // Returns config itself, because the config is also the init request.
        return config;
    }

    @NotNull
    public ContextService getContextService() {
        return config.getContextService();
    }

    @NotNull
    public String getLogTag() {
        return config.getLogTag();
    }

    /** The activity the network shows its full-screen ads in. */
    @NotNull
    public abstract Class<?> getActivityClass() throws ClassNotFoundException;

    @NotNull
    public abstract String getSDKVersion();

    @NotNull
    public abstract String getAdapterVersion();

    /** Lowest network SDK version the adapter works with; empty when it has none. */
    @NotNull
    public String getMinSDKVersion() {
        return "";
    }

    /** Describes a wrong integration of the network in the app, or null when there is none. */
    @Nullable
    public String getIntegrationError(@NotNull Context context) {
        return null;
    }

    /**
     * Starts the network SDK; the adapter reports the result on [request] with onSuccess or
     * onFailure.
     */
    public abstract void initAds(@NotNull MediationInitAdRequest request);

    public boolean isInitialized() {
        // Only init state 0 counts as initialized.
        return config.initState == 0;
    }

    public void onUserPrivacyChanged(@NotNull MediationUserPrivacy privacy) {
    }

    public void onMuteAdSoundsChanged(boolean muted) {
    }

    /** Bit mask of the formats the adapter bids for; 0 when it does not bid. */
    public int supportBidding() {
        // A non-zero mask needs collectSignals overridden, otherwise signal requests fail with
        // code 10.
        return 0;
    }

    public void collectSignals(@NotNull MediationAdSignalRequest request) {
        // Code 10 marks unsupported features, the same code that formatNotSupported uses.
        request.onFailure(new AdError(10, "Bidding not supported"));
    }

    @Nullable
    public MediationAdLoader loadAd(@NotNull MediationBannerAdRequest request) {
        // Each format fails the request with code 10 and returns null until the adapter overrides
        // it.
        return formatNotSupported(request);
    }

    @Nullable
    public MediationAdLoader loadAd(@NotNull MediationInterstitialAdRequest request) {
        return formatNotSupported(request);
    }

    @Nullable
    public MediationAdLoader loadAd(@NotNull MediationRewardedAdRequest request) {
        return formatNotSupported(request);
    }

    @Nullable
    public MediationAdLoader loadAd(@NotNull MediationAppOpenAdRequest request) {
        return formatNotSupported(request);
    }

    @Nullable
    public MediationAdLoader loadAd(@NotNull MediationNativeAdRequest request) {
        return formatNotSupported(request);
    }

    /** Value of the app's manifest meta-data [key], or null when it is not set. */
    @Nullable
    protected String getMetaData(@NotNull String key) {
        // Any failure, such as an unknown package name, returns null instead of throwing.
        try {
            Context context = config.getContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the manifest declares no meta-data.
            Object value = metaData == null ? null : metaData.get(key);
            // Values that are not strings come back as text, so an integer 5 becomes "5".
            return value == null ? null : value.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    @Nullable
    private static MediationAdLoader formatNotSupported(@NotNull MediationAdUnitRequest request) {
        // The request has already failed when the caller gets null, so the caller must not report
        // it again.
        request.onFailure(new AdError(10, "Format not implemented"));
        return null;
    }
}
