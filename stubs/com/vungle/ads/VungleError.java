// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.vungle.ads;

public final class VungleError extends Exception {
    public static final int NO_FILL = 10001;
    public static final int AD_NOT_LOADED = 10002;
    public static final int INVALID_APP_ID = 10003;

    private final int code;

    VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
