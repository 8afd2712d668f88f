package com.velvovik.mediation.api

import android.content.Context

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdSize

/**
 * Public contract for creating mediation requests to be sent to the Monetization Framework.
 */
interface MediationLoadAdBuilder {

    /**
     * Sets the identifier associated with the source.
     *
     * @param sourceId The identifier of the ad source.
     *
     * @return The current MediationLoadAdBuilder instance for chaining calls.
     */
    fun setSourceId(sourceId: Int): MediationLoadAdBuilder

    /**
     * Sets the unique identifier for the ad unit associated with the unique key.
     *
     * @param key The key of the identification scheme.
     * @param value The identifier for the ad unit.
     *
     * @return The current MediationLoadAdBuilder instance for chaining calls.
     */
    fun setUnitId(key: String, value: String): MediationLoadAdBuilder

    /**
     * Sets the unique identifier for the ad unit associated with the default key.
     *
     * @param value The identifier for the ad unit.
     *
     * @return The current MediationLoadAdBuilder instance for chaining calls.
     */
    fun setUnitId(value: String): MediationLoadAdBuilder

    /**
     * Sets the callback that will handle ad loading success and failure.
     *
     * @param callback The callback to be notified about ad loading success or failure.
     *
     * @return The current MediationLoadAdBuilder instance for chaining calls.
     */
    fun setCallback(callback: MediationAdLoadCallback?): MediationLoadAdBuilder

    /**
     * Sets the minimum floor price for the ad.
     *
     * @param value The floor price.
     *
     * @return The current MediationLoadAdBuilder instance for chaining calls.
     */
    fun setFloor(value: Double): MediationLoadAdBuilder

    /**
     * Sets additional parameters for the monetization framework.
     */
    fun setParameter(key: String, value: Any): MediationLoadAdBuilder

    /**
     * @param value The bid response.
     */
    fun setBidResponse(value: String): MediationLoadAdBuilder

    /**
     * Sets the ad size for the request.
     *
     * @param value The size of the ad.
     */
    fun setAdSize(value: AdSize): MediationLoadAdBuilder

    /**
     * Sets the placement for the AdChoices icon on native ads.
     *
     * @param value The placement of the AdChoices icon.
     */
    fun setAdChoicesPlacement(value: Int): MediationLoadAdBuilder

    /**
     * Sets whether videos should be muted.
     *
     * @param value Whether videos should be muted.
     */
    fun setVideoMuted(value: Boolean): MediationLoadAdBuilder

    /**
     * Builds the request and does not send to the Monetization Framework.
     */
    fun build(): MediationAdUnitRequest

    /**
     * Builds the request and sends it to the Monetization Framework.
     * The callback from the [setCallback] will be called.
     */
    fun buildAndLoadAd(context: Context): MediationAdUnitRequest

    /**
     * Builds the request and sends it to the Monetization Framework with given [callback].
     */
    fun buildAndLoadAd(context: Context, callback: MediationAdLoadCallback?): MediationAdUnitRequest

    /**
     * Builds the request and collects signals, notifying the given [callback].
     */
    fun buildAndCollectSignals(callback: MediationAdSignalCallback)
}
