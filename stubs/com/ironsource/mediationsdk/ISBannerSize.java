// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    private final int width;
    private final int height;

    private ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Ignored here; the size stays fixed whatever the container.
     */
    public void setAdaptive(boolean adaptive) {
    }

    public void setContainerParams(ISContainerParams params) {
    }
}
