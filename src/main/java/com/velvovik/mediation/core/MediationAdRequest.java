package com.velvovik.mediation.core;

import android.app.Activity;
import android.content.Context;

import com.cleversolutions.ads.AdError;
import com.velvovik.mediation.ContextService;
import com.velvovik.mediation.MediationTargeting;
import com.velvovik.mediation.MediationUserPrivacy;

/**
 * Base of every request the framework hands to an adapter.
 */
public interface MediationAdRequest extends MediationParameters {

    String getCasId();

    String getLogTag();

    Context getContext();

    ContextService getContextService();

    /** The current activity, or null when none is in the foreground. */
    Activity getUiContext();

    /** The current activity; when none is available the request fails and null is returned. */
    Activity requireUIContext();

    MediationUserPrivacy getPrivacy();

    MediationTargeting getTargeting();

    boolean isTestRequest();

    /**
     * Fails this request. When requireUIContext returns null, the request has already failed.
     */
    void onFailure(AdError error);
}
