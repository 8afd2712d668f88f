package com.velvovik.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives adapters the application and the current foreground activity.
 */
public interface ContextService {

    /**
     * The foreground activity.
     *
     * @throws android.content.ActivityNotFoundException when no activity is available.
     */
    @NotNull
    Activity getActivity();

    /**
     * Null when no foreground activity is available.
     */
    @Nullable
    Activity getActivityOrNull();

    /**
     * The foreground activity when there is one, otherwise the application.
     */
    @NotNull
    Context getContext();

    /**
     * @throws IllegalStateException when the application is not known yet.
     */
    @NotNull
    Application getApplication();

    /**
     * Null until the application is known; use this where a call may come that early.
     */
    @Nullable
    Application getApplicationOrNull();
}
