package com.velvovik.internal.content

/**
 * The unit request of a controller or a mediation unit, under the name its callers use.
 */
internal typealias ContentAdRequest = AdUnitRequest
