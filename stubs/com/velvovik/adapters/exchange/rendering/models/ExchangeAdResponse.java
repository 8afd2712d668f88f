// Stand-in for the own-exchange rendering SDK (an outside ad SDK, not rebuilt), written for this project.
package com.velvovik.adapters.exchange.rendering.models;

/** The creative a load took. */
public class ExchangeAdResponse {
}
