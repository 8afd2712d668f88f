/*
 * Collects manager settings through chained with* calls, then build() picks which manager to
 * return. A secondary process gets a DemoMediationManager. An empty ID becomes "demo" in test
 * mode; otherwise it either throws or reports failure to the listener. In every other case the
 * manager of the existing adapter is reused or a new MediationManagerImpl is created. Once the
 * manager is created, CAS.manager is set at once, and the rest of the setup is posted to
 * CASHandler as applyBuilder. That step copies extras and the framework ID, initializes
 * ServiceLocator, configures and starts the consent flow, and then attaches the manager and
 * listener to the adapter before initializing it.
 */
package com.velvovik.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.ContextService
import com.velvovik.sdk.CASUtilities
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.InitializationListener
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS

internal class ManagerBuilderImpl : CAS.ManagerBuilder {

    var casId: String = ""
    var adTypes = 0
    var testAdMode = false
    var frameworkName: String? = null
    var frameworkVersion: String? = null
    val mediationExtras = HashMap<String, String>()

    var consentFlow: ConsentFlow? = null
    var completionListener: InitializationListener? = null

    override fun build(context: Context): MediationManager {
        if (!CASUtilities.isMainProcess(context)) {
            Log.d(
                "",
                "Second process initialized!\n" +
                        "The second process could be created by services such as Yandex App Metric.\n" +
                        "The code in the Application.onCreate() method runs for each processes.\n" +
                        "Make sure the third party libraries is initialized in the main process only."
            )
            // Debug logging is switched off for any process that is not the main one.
            ServiceLocator.debugMode = false
            return DemoMediationManager(casId)
        }
        // In test mode an empty ID becomes "demo", which later also turns on
        // ServiceLocator.isTestMode in applyBuilder.
        if (casId.isEmpty()) {
            if (testAdMode) {
                casId = "demo"
            } else {
                Log.println(
                    Log.ERROR, "",
                    "Service: The CAS ID cannot be empty. You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)`"
                            + " to set CAS ID for your application."
                )
                // Without a listener the missing ID throws. With one, a manager with ID "Invalid"
                // is returned and the listener is called synchronously, before build returns.
                if (completionListener == null) {
                    throw RuntimeException(
                        "The CAS ID cannot be empty." +
                                " You can use `CAS.buildManager().withCasId(BuildConfig.APPLICATION_ID)`"
                                + " to set CAS ID for your application."
                    )
                } else {
                    val manager = DemoMediationManager("Invalid")
                    completionListener?.onCASInitialized(
                        InitialConfiguration(
                            "Not registered ID", manager, null, false, 10
                        )
                    )
                    return manager
                }
            }
        }
        // No context is passed here, unlike the calls inside applyBuilder, which pass the real
        // context.
        val activeAdapter = ServiceLocator.getOrCreateAdapter(null, casId)

        // Reusing the adapter's manager means a later build with the same ID returns the manager
        // created earlier.
        val manager = activeAdapter?.manager
            ?: MediationManagerImpl(casId, adTypes)

        // CAS.manager is set immediately, while the rest of the setup runs later, when the handler
        // executes the posted block.
        CAS.manager = manager
        // The posted block reads the builder's fields when it runs, not at this point.
        CASHandler.post {
            applyBuilder(this, manager, context)
        }
        return manager
    }

    override fun withAdTypes(vararg types: AdType): CAS.ManagerBuilder {
        // The flags are reset first, so the last call wins; for example Banner plus Interstitial
        // yields their two flags ORed, and an empty call yields 0.
        this.adTypes = 0
        for (type in types) {
            this.adTypes = this.adTypes or type.toFlag()
        }
        return this
    }

    override fun withCasId(casID: String): CAS.ManagerBuilder {
        this.casId = casID
        return this
    }

    override fun withManagerId(managerID: String): CAS.ManagerBuilder {
        // Writes the same field as withCasId, so whichever of the two is called last decides the
        // ID.
        this.casId = managerID
        return this
    }

    override fun withTestAdMode(choice: Boolean): CAS.ManagerBuilder {
        this.testAdMode = choice
        return this
    }

    override fun withFramework(
        name: String, version: String
    ): CAS.ManagerBuilder {
        this.frameworkName = name
        this.frameworkVersion = version
        return this
    }

    override fun withConsentFlow(flow: ConsentFlow): CAS.ManagerBuilder {
        this.consentFlow = flow
        return this
    }

    override fun withCompletionListener(listener: InitializationListener): CAS.ManagerBuilder {
        this.completionListener = listener
        return this
    }

    override fun withEnabledAdTypes(adFlags: Int): CAS.ManagerBuilder {
        this.adTypes = adFlags
        return this
    }

    override fun withMediationExtras(key: String, value: String): CAS.ManagerBuilder {
        mediationExtras[key] = value
        return this
    }

    override fun withUserID(userID: String): CAS.ManagerBuilder {
        // Applied to the global targeting options at once, not when build runs.
        CAS.targetingOptions.userID = userID
        return this
    }

    override fun initialize(context: Activity): MediationManager {
        return build(context)
    }

    override fun initialize(contextService: ContextService): MediationManager {
        // The activity is preferred when one is available; otherwise the application context is
        // used.
        return build(contextService.activityOrNull ?: contextService.application)
    }

    override fun initialize(context: Context): MediationManager {
        return build(context)
    }

    companion object {

        @JvmStatic
        fun applyBuilder(
            builder: ManagerBuilderImpl,
            manager: MediationManagerImpl,
            context: Context
        ) {
            // Extras are copied into the global map, overwriting any earlier value stored under
            // the same key.
            if (builder.mediationExtras.isNotEmpty()) {
                for (entry in builder.mediationExtras) {
                    ServiceLocator.extraSettings[entry.key] = entry.value
                }
            }
            var frameworkName = builder.frameworkName
            if (frameworkName != null) {
                val frameworkVersion = builder.frameworkVersion
                if (frameworkVersion != null) {
                    // Name and version are joined with an underscore, and the result is cut to 25
                    // characters below, so a 30-character string keeps only its first 25.
                    frameworkName = "${frameworkName}_${frameworkVersion}"
                }
                ServiceLocator.frameworkId = frameworkName
                ServiceLocator.frameworkId = frameworkName.take(25)
            }
            // ServiceLocator is initialized before the consent flow and the adapter are read from
            // it below.
            ServiceLocator.initialize(context)

            val consent = ServiceLocator.consentFlow
            val flowManager = consent.flow
            val configuredFlow = builder.consentFlow
            // The flow is configured only when both a running flow and a builder flow exist; a
            // disabled builder flow clears the running one instead.
            if (flowManager != null && configuredFlow != null) {
                if (!configuredFlow.isEnabled) {
                    consent.logInfo("Auto present disabled")
                    consent.flow = null
                } else {
                    // Only non-null fields are copied here, while debugGeography and forceTesting
                    // are always copied.
                    configuredFlow.dismissListener?.let {
                        flowManager.dismissListener = it
                    }
                    configuredFlow.uiContext?.let {
                        flowManager.uiContext = it
                    }
                    configuredFlow.privacyPolicyUrl?.let {
                        flowManager.privacyPolicyUrl = it
                    }
                    flowManager.debugGeography = configuredFlow.debugGeography
                    flowManager.forceTesting = configuredFlow.forceTesting
                    // The adapter becomes the flow's completion listener, and its previous consent
                    // status is cleared before start.
                    ServiceLocator.getOrCreateAdapter(context, manager.managerID)!!.let {
                        it.consentFlowStatus = null
                        flowManager.completionListener = it
                    }
                    flowManager.start()
                }
            }

            // Test mode is on when the builder asked for it or when the ID is "demo".
            ServiceLocator.isTestMode = builder.testAdMode || manager.managerID == "demo"
            ServiceLocator.getOrCreateAdapter(context, manager.managerID)!!.apply {
                this.manager = manager
                builder.completionListener?.let {
                    // The listener list is created lazily, and each build adds its own listener to
                    // it.
                    if (initListeners == null) {
                        initListeners = ArrayList()
                    }
                    initListeners?.add(it)
                }
                // initialize() is skipped whenever applySettings returns null.
                config.applySettings(manager.managerID, this)?.initialize()
            }
            // Outside the manual loading mode, each enabled screen format starts loading by itself.
            for (type in arrayOf(AdType.Interstitial, AdType.Rewarded)) {
                // Types that are not enabled are left untouched.
                if (manager.isEnabled(type)) manager.setEnabled(type, true)
            }
        }
    }
}
