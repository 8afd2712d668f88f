package com.velvovik.mediation.core

import android.view.View
import com.velvovik.mediation.api.MediationAdListener

/**
 * Ad shown in an ad view.
 */
interface MediationBannerAd : MediationAd {
    /**
     * Returns the view of the loaded ad, called on the main thread.
     */
    fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View
}
