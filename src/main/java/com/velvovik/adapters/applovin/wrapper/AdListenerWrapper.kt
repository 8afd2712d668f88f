/*
 * Forwards each listener call to a MediationAdListener held weakly through setListenerRef. Before
 * the reference is set, or after its target is cleared or collected, every event is dropped and
 * the context getters return null. In that state the log tag falls back to "AppLovin".
 */
package com.velvovik.adapters.applovin.wrapper

import android.app.Activity
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

/**
 * Listener of a wrapped native ad: forwards its events to the listener of the view that renders
 * it, while that listener is alive.
 */
open class AdListenerWrapper : MediationAdListener {

    /**
     * A WeakReference, so this wrapper does not keep the view's listener reachable.
     */
    private var listenerRef: WeakReference<MediationAdListener>? = null

    fun setListenerRef(ref: WeakReference<MediationAdListener>) {
        listenerRef = ref
    }

    /**
     * Read again on each call, so a target collected between two events is seen as null.
     */
    private val target: MediationAdListener?
        get() = listenerRef?.get()

    override val logTag: String
        get() = target?.logTag ?: "AppLovin"

    override fun getContextService(): ContextService? = target?.contextService

    /**
     * Null when no target exists, so a caller asking for an Activity gets none.
     */
    override fun requireUIContext(ad: MediationAd): Activity? = target?.requireUIContext(ad)

    override fun onAdShowed(ad: MediationAd) { target?.onAdShowed(ad) }

    override fun onAdImpression(ad: MediationAd) { target?.onAdImpression(ad) }

    override fun onAdClicked(ad: MediationAd) { target?.onAdClicked(ad) }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) { target?.onAdFailedToShow(ad, error) }

    override fun onAdDismissed(ad: MediationAd) { target?.onAdDismissed(ad) }

    override fun onUserEarnedReward(ad: MediationAd) { target?.onUserEarnedReward(ad) }

    override fun onAdExpired(ad: MediationAd) { target?.onAdExpired(ad) }
}
