/*
 * A singleton adapter whose versions are "0" and "0.0", whose ad initialization does nothing and
 * whose activity class lookup always throws ClassNotFoundException.
 */
package com.velvovik.internal.mediation

import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationInitAdRequest
import com.cleversolutions.ads.AdError

object InvalidMediationAdapter : MediationAdapterBase() {

    override fun getSDKVersion(): String = "0"

    override fun getAdapterVersion(): String = "0.0"

    override fun initAds(request: MediationInitAdRequest) {
    }

    @Throws(ClassNotFoundException::class)
    override fun getActivityClass(): Class<*> {
        throw ClassNotFoundException()
    }

    /**
     * Runs on the first access to the object, so the adapter name and the AdError with code 0 are
     * in config before any caller reads them.
     */
    init {
        config.adapterName = "InvalidAdapter"
        config.adError = AdError(0, "Adapter is not valid")
    }
}
