// Stand-in for the ad network's SDK, written for this project.
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5603, "Invalid Configuration");
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-1001, "Timeout");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-1009, "No Connection");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-24, "Ad Expired");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-1, "Internal Error");

    final int code;
    final String message;

    private MaxAdapterError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Here the network code and message are merged into the message text. The SDK keeps them as
     * separate mediated-network fields.
     */
    public MaxAdapterError(MaxAdapterError base, int networkCode, String networkMessage) {
        this(base.code, base.message + ": " + networkCode + " " + networkMessage);
    }
}
