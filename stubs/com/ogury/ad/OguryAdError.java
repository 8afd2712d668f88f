// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.ad;

import com.ogury.core.OguryError;

public final class OguryAdError extends OguryError {
    public enum Type { LOAD_ERROR, SHOW_ERROR }

    static final int NO_FILL = 2201;
    static final int NOT_LOADED = 3201;

    private final Type type;

    OguryAdError(Type type, int code, String message) {
        super(code, message);
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
