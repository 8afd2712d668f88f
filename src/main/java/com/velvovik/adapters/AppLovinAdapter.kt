/*
 * Bridges the mediation framework to the AppLovin SDK in one of two modes: when "Core"
 * configurations carry placement IDs, the SDK starts with the "max" provider and those IDs,
 * otherwise with "cas". initAds checks the app ID, applies privacy and settings, then initializes
 * with this object as listener, so onSdkInitialized completes the request. The SDK instance is
 * kept in AdLoadReporter for the other methods, and "Core" load requests must pass
 * validatePlacementId before they get MAX loaders.
 */
package com.velvovik.adapters

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.velvovik.adapters.applovin.AppLovinBannerLoader
import com.velvovik.adapters.applovin.AppLovinRewardedAd
import com.velvovik.adapters.applovin.AppLovinScreenAd
import com.velvovik.adapters.applovin.disableMediationDebugger
import com.velvovik.adapters.applovin.disableUninitializedIdErrors
import com.velvovik.adapters.applovin.overridePackageName
import com.velvovik.adapters.applovin.core.AdLoadReporter
import com.velvovik.adapters.applovin.core.AppLovinBannerAd
import com.velvovik.adapters.applovin.core.MaxFullscreenAdLoader
import com.velvovik.adapters.applovin.core.MaxRewardedAdLoader
import com.velvovik.adapters.applovin.core.AppLovinNativeLoader
import com.velvovik.mediation.MediationUserPrivacy
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationAppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationInitAdRequest
import com.velvovik.mediation.core.MediationInterstitialAdRequest
import com.velvovik.mediation.core.MediationNativeAdRequest
import com.velvovik.mediation.core.MediationRewardedAdRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS

/**
 * Adapter for AppLovinSDK and MAX Mediation.
 */
open class AppLovinAdapter : MediationAdapterBase(), AppLovinSdk.SdkInitializationListener {

    /**
     * Filled by initAds; a non-empty set means MAX mode, and validatePlacementId accepts only IDs
     * found here.
     */
    private val placementIds = HashSet<String>()
    /**
     * Cached from the first "Core" native request and returned again for the same placement ID.
     */
    private var nativeLoader: AppLovinNativeLoader? = null

    override fun getActivityClass(): Class<*> {
        return AppLovinFullscreenActivity::class.java
    }

    override fun getSDKVersion(): String {
        return AppLovinSdk.VERSION
    }

    override fun getAdapterVersion(): String {
        return "13.2.0.0"
    }

    override fun getMinSDKVersion(): String {
        return "13.2.0"
    }

    /**
     * Flags an applovin.sdk.key entry in the app's manifest meta-data; a failed package lookup is
     * only logged in debug mode and returns null.
     */
    override fun getIntegrationError(context: Context): String? {
        try {
            val packageName = context.applicationContext.packageName
            val info = context.applicationContext.packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            if (info.metaData?.containsKey("applovin.sdk.key") == true) {
                return "The AppLovin SDK was integrated incorrectly.\n" +
                        "Please remove <meta-data> with 'applovin.sdk.key' name from the AndroidManifest.xml."
            }
        } catch (t: Throwable) {
            if (CAS.settings.debugMode) Log.d("CAS.AI", logTag + ": " + t.toString())
        }
        return null
    }

    override fun initAds(request: MediationInitAdRequest) {
        // Any app ID that is not exactly 86 characters long, empty included, fails with code 10
        // before the SDK is touched.
        if (request.appID.length != 86) {
            request.onFailure(AdError(10, "App Id is empty or invalid"))
            return
        }

        // Fill placement IDs
        for (mediationParams in request.configurations) {
            // Only "Core" keys ending in "_id" or "_idmrec" count, so "inter_id" adds its value
            // while "inter_key" is skipped; null values are ignored.
            if (mediationParams.unitLabel != "Core") continue
            for (parameterKey in mediationParams.parameterKeys) {
                if (!parameterKey.endsWith("_id") && !parameterKey.endsWith("_idmrec")) continue
                val placementID = mediationParams.getStrParameter(parameterKey)
                if (placementID != null) placementIds.add(placementID)
            }
        }
        val isMAX = placementIds.isNotEmpty()
        // COPPA users are refused before any SDK setup, with code 10 in MAX mode and 2 otherwise.
        if (request.privacy.isAppliesCOPPA == true) {
            val errorCode =
                if (isMAX) 10 else 2
            request.onFailure(AdError(errorCode, "Blocked under COPPA restrictions"))
            return
        }

        val context = if (isMAX) contextService.activity else contextService.context
        // Privacy flags reach the SDK before its instance is fetched.
        onUserPrivacyChanged(request.privacy)
        val sdk = AppLovinSdk.getInstance(context)
        // Later calls here read this stored instance instead of calling getInstance again.
        AdLoadReporter.setSdk(sdk)
        val sdkKey = sdk.sdkKey
        // A different non-empty key already set on the SDK aborts init; a matching or empty key
        // lets it continue.
        if (!sdkKey.isNullOrEmpty() && sdkKey != request.appID) {
            request.onFailure(
                AdError(
                    10,
                    "Invalid <meta-data> with applovin.sdk.key in the AndroidManifest.xml, please remove it."
                )
            )
            return
        }
        // Only the value 1 enables preloading; when the parameter is absent, the current setting
        // is passed as the default and so kept.
        AdLoadReporter.setUsePreload(request.getIntParameter("use_preload", if (AdLoadReporter.isUsePreload()) 1 else 0) == 1)
        val settings = sdk.settings
        // Falls back to casId, and is applied only when non-empty and different from the app's own
        // package name.
        val override = request.getStrParameter("override_package") ?: request.casId
        val pkg = context.applicationContext.packageName
        if (override.isNotEmpty() && pkg != override) {
            if (CAS.settings.debugMode)
                Log.d("CAS.AI", "$logTag: Override AL App package name to $override")
            overridePackageName(override)
        }

        // With dev logs off, the SDK is told to drop all logs and run in release mode; with them
        // on, verbose logging follows the request flag.
        if (MediationAdFactory.isDevLogsEnabled()) {
            if (request.isDebugLogsEnabled) {
                settings.setVerboseLogging(true)
            }
        } else {
            settings.setExtraParameter("disable_all_logs", "true")
            settings.setExtraParameter("run_in_release_mode", "true")
        }

        CAS.targetingOptions.userID?.let { settings.setUserIdentifier(it) }
        // Muting starts from the global CAS setting, and onMuteAdSoundsChanged keeps it in sync
        // later.
        settings.termsAndPrivacyPolicyFlowSettings.setEnabled(false)
        settings.isMuted = CAS.settings.mutedAdSounds
        settings.setCreativeDebuggerEnabled(false)

        // A failure while disabling the mediation debugger is only logged and does not stop init.
        if (isMAX) {
            try {
                sdk.disableMediationDebugger()
            } catch (t: Throwable) {
                if (CAS.settings.debugMode)
                    Log.d("CAS.AI", logTag + ": " + t.toString())
            }
        }

        val configuration = AppLovinSdkInitializationConfiguration
            .builder(request.appID, context)

        // The "cas" branch sends a plugin version equal to getAdapterVersion.
        if (isMAX) {
            configuration.setMediationProvider("max")
                .setAdUnitIds(placementIds.toMutableList())
        } else {
            configuration.setMediationProvider("cas")
                .setPluginVersion("13.2.0.0")
        }
        sdk.initialize(configuration.build(), this)
    }

    override fun onSdkInitialized(config: AppLovinSdkConfiguration) {
        // Shows the mediation debugger when the OpenTestSuit meta-data is "max", then disables
        // uninitialized ID errors before reporting success.
        if (getMetaData("OpenTestSuit") == "max") {
            AdLoadReporter.getSdk()?.showMediationDebugger()
        }
        AdLoadReporter.getSdk()?.disableUninitializedIdErrors()
        initRequest.onSuccess()
    }

    override fun isInitialized(): Boolean {
        return AdLoadReporter.getSdk()?.isInitialized ?: false
    }

    override fun onUserPrivacyChanged(privacy: MediationUserPrivacy) {
        val context = contextService.context
        // A null value means unknown, and in that case the SDK setting is left untouched.
        val hasConsent = privacy.hasConsent(5)
        if (hasConsent != null) {
            AppLovinPrivacySettings.setHasUserConsent(hasConsent, context)
        }
        val isDoNotSell = privacy.isOptOutSaleUS
        if (isDoNotSell != null) {
            AppLovinPrivacySettings.setDoNotSell(isDoNotSell, context)
        }
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        // Has no effect until initAds has stored an SDK.
        AdLoadReporter.getSdk()?.settings?.isMuted = muted
    }


    /**
     * Fails the request with code 10 and returns null unless the ID is exactly 16 characters long
     * and is in placementIds. Length is checked first, so a 15-character ID gets the length
     * message even if it is configured.
     */
    private fun validatePlacementId(request: MediationAdUnitRequest): String? {
        return if (request.unitId.length != 16) {
            request.onFailure(
                AdError(
                    10,
                    "Placement ID '${request.unitId}' must be 16 chars long"
                )
            )
            null
        } else if (placementIds.contains(request.unitId)) {
            request.unitId
        } else {
            request.onFailure(
                AdError(
                    10,
                    "Placement ID '${request.unitId}' is not configured"
                )
            )
            null
        }
    }

    override fun loadAd(request: MediationBannerAdRequest): MediationAdLoader? {
        // Core banners use the MAX loader for every adSizeId except 3; Core size 3, and non-Core
        // sizes other than 0 or 1, go to the base class.
        if (request.unitLabel == "Core") {
            if (request.adSizeId != 3) {
                val id = validatePlacementId(request) ?: return null
                return AppLovinBannerAd(id)
            }
        } else if (request.adSizeId == 0 || request.adSizeId == 1) {
            return AppLovinBannerLoader(request.unitId)
        }
        return super.loadAd(request)
    }

    override fun loadAd(request: MediationInterstitialAdRequest): MediationAdLoader? {
        // Non-Core requests skip validation and use the raw unit ID.
        if (request.unitLabel == "Core") {
            val id = validatePlacementId(request) ?: return null
            return MaxFullscreenAdLoader(id, MaxAdFormat.INTERSTITIAL)
        }
        return AppLovinScreenAd(request.unitId)
    }

    override fun loadAd(request: MediationRewardedAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val id = validatePlacementId(request) ?: return null
            return MaxRewardedAdLoader(id)
        }
        return AppLovinRewardedAd(request.unitId)
    }

    override fun loadAd(request: MediationAppOpenAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val id = validatePlacementId(request) ?: return null
            return MaxFullscreenAdLoader(id, MaxAdFormat.APP_OPEN)
        }
        return AppLovinScreenAd(request.unitId)
    }

    override fun loadAd(request: MediationNativeAdRequest): MediationAdLoader? {
        if (request.unitLabel == "Core") {
            val id = validatePlacementId(request) ?: return null
            // When no SDK is stored, no loader is made.
            val sdk = AdLoadReporter.requireSdk(request) ?: return null
            val cached = nativeLoader
            if (cached == null) {
                // The first native loader is kept for reuse
                return AppLovinNativeLoader(request, sdk).also { nativeLoader = it }
            }
            // A request for another placement gets an uncached loader, so the first one stays
            // stored.
            if (cached.unitId != id) {
                return AppLovinNativeLoader(request, sdk)
            }
            return cached
        }
        return super.loadAd(request)
    }

}
