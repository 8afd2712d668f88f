// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.rendering.bidding;

/** A won bid: its markup (HTML, or VAST XML when {@code vast}) and its size in dp (0 when unknown). */
public class ExchangeBid {
    public final String adm;
    public int width;
    public int height;
    public boolean vast;

    public ExchangeBid(String adm) {
        this.adm = adm;
    }
}
