// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.api.exceptions;

public class ExchangeException extends Exception {
    public ExchangeException(String message) {
        super(message);
    }
}
