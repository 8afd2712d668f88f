// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.rendering.models;

/** The creative to render. */
public class ExchangeAdResponse {
    private final String markup;

    public ExchangeAdResponse(String markup) {
        this.markup = markup;
    }

    public String getMarkup() {
        return markup;
    }
}
