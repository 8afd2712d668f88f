// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.unity3d.mediation;

import android.content.Context;

public final class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize();
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize();
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize();

    private LevelPlayAdSize() {
    }

    /**
     * Width is ignored here; LevelPlay sizes from it.
     */
    public static LevelPlayAdSize createAdaptiveAdSize(Context context, int width) {
        return new LevelPlayAdSize();
    }
}
