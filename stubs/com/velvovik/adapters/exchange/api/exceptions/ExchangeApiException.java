// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.exceptions;

/** A call the SDK refuses, such as a show with nothing loaded. */
public class ExchangeApiException extends ExchangeException {
    public ExchangeApiException(String message) {
        super(message);
    }
}
