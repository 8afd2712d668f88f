/*
 * Single entry point for the process. settings and targetingOptions are created once with the
 * object, and buildManager returns a new builder on each call. A builder gathers ids, ad types,
 * consent, listeners and extras through chained with-calls, each returning the builder. build or
 * one of the initialize overloads then produces the MediationManager. The example chains
 * withManagerId, withAdTypes and withCompletionListener before build.
 */
package com.cleversolutions.ads.android

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.TargetingOptions
import com.velvovik.internal.mediation.AdsSettingsImpl
import com.velvovik.internal.mediation.ManagerBuilderImpl
import com.velvovik.mediation.ContextService

/**
 * Entry point of the library: global settings, targeting, and the manager builder.
 */
object CAS {
    @JvmStatic
    val settings: AdsSettings = AdsSettingsImpl()

    @JvmStatic
    val targetingOptions = TargetingOptions()

    /** The last manager built. */
    @JvmStatic
    @Volatile
    var manager: MediationManager? = null

    @JvmStatic
    fun getSDKVersion(): String = "1.0.0"

    /**
     * A new builder instance per call, so two builds do not share one builder object.
     */
    @JvmStatic
    fun buildManager(): ManagerBuilder = ManagerBuilderImpl()

    interface ManagerBuilder {
        fun withCasId(casID: String): ManagerBuilder

        fun withManagerId(managerID: String): ManagerBuilder

        fun withAdTypes(vararg types: AdType): ManagerBuilder

        // Takes a mask of AdType.toFlag bits; for example, interstitial plus rewarded is 2 or 4,
        // which is 6.
        fun withEnabledAdTypes(adFlags: Int): ManagerBuilder

        fun withTestAdMode(choice: Boolean): ManagerBuilder

        fun withFramework(name: String, version: String): ManagerBuilder

        fun withConsentFlow(flow: ConsentFlow): ManagerBuilder

        fun withCompletionListener(listener: InitializationListener): ManagerBuilder

        fun withMediationExtras(key: String, value: String): ManagerBuilder

        fun withUserID(userID: String): ManagerBuilder

        fun build(context: Context): MediationManager

        fun initialize(context: Activity): MediationManager

        fun initialize(contextService: ContextService): MediationManager

        fun initialize(context: Context): MediationManager
    }
}
