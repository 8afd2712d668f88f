// Stand-in for the ad network SDK (an ad service, not rebuilt), written for this project.
package com.ogury.core;

public class OguryError extends Exception {
    private final int code;

    public OguryError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
