package com.cleversolutions.ads;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Banner size in dp. Fixed sizes are {@link #BANNER}, {@link #LEADERBOARD} and
 * {@link #MEDIUM_RECTANGLE}; adaptive sizes take the screen width.
 */
public final class AdSize {
    /**
     * The mode tells fixed, adaptive and inline sizes apart. Only this class sets it, because the
     * constructor is private.
     */
    private static final int FIXED = 0;
    private static final int ADAPTIVE = 1;
    private static final int INLINE = 2;

    public static final AdSize BANNER = new AdSize(320, 50, FIXED);
    public static final AdSize LEADERBOARD = new AdSize(728, 90, FIXED);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, FIXED);

    private final int width;
    private final int height;
    private final int mode;

    private AdSize(int width, int height, int mode) {
        this.width = width;
        this.height = height;
        this.mode = mode;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdaptive() {
        return mode == ADAPTIVE;
    }

    public boolean isInline() {
        return mode == INLINE;
    }

    /**
     * The largest fixed size that fits in this one, checked MREC, then leaderboard, then banner;
     * null when none fits.
     */
    public AdSize findClosestSize() {
        // Order matters: MREC is tried first, so a 728x250 space gets MREC, not leaderboard.
        AdSize[] sizes = {MEDIUM_RECTANGLE, LEADERBOARD, BANNER};
        for (AdSize size : sizes) {
            if (size.width <= width && size.height <= height) return size;
        }
        return null;
    }

    /** Width and height in pixels of the context's display. */
    public Point toPixels(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 50 dp at density 2.625 is 131.25, which gives
        // 131 px.
        return new Point((int) (width * density + 0.5f), (int) (height * density + 0.5f));
    }

    @Override
    public String toString() {
        // For example, "(Adaptive 360x56)" or "(320x50)".
        String kind = isAdaptive() ? "Adaptive " : isInline() ? "Inline " : "";
        return "(" + kind + width + "x" + height + ")";
    }

    /** Leaderboard when the screen is at least 728 dp wide, otherwise banner. */
    public static AdSize getSmartBanner(Context context) {
        return screenWidthDp(context) >= LEADERBOARD.width ? LEADERBOARD : BANNER;
    }

    /**
     * Adaptive banner as wide as the screen; its height keeps the 320x50 ratio within 50 to 90 dp.
     */
    public static AdSize getAdaptiveBannerInScreen(Context context) {
        int width = screenWidthDp(context);
        // For example, 360 dp gives 56.25, so the height is 56. A width of 800 dp gives 125, which
        // is capped at 90. Widths below 320 dp are held at 50.
        int height = Math.max(50, Math.min(90, Math.round(width * 50f / 320f)));
        return new AdSize(width, height, ADAPTIVE);
    }

    private static int screenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Truncates, so 1080 px at density 2.625 gives 411 dp.
        return (int) (metrics.widthPixels / metrics.density);
    }
}
