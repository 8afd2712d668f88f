/*
 * Runs a consent flow that either ends at once with a result code or shows a consent dialog and
 * waits for a tap. onFlowStart marks the flow started and calls showConsentFlow. That method picks
 * a code from the consent status, the testing flag, cached TCF purpose consents and the geography,
 * and only code 0 leads to the dialog. The dialog comes from ConsentDialogFactory or a fallback
 * ConsentDialog, is filled by populateDialog and is kept in dialog so dismissDialog can close it.
 * Each path that reports a result dismisses the dialog first.
 */
package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.internal.ThrowableFormatter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.android.R

/**
 * Also serves as the click listener that populateDialog attaches to the accept and decline views.
 */
internal class ConsentDialogFlow : ConsentFlowBase(), View.OnClickListener {

    /**
     * Set only after show() succeeds, and cleared by dismissDialog.
     */
    var dialog: Dialog? = null

    override fun onFlowStart() {
        isFlowStarted = true
        showConsentFlow()
    }

    override fun showConsentFlow() {
        // Closes a dialog left from an earlier call before anything else.
        dismissDialog()

        val consent = ServiceLocator.consentInfo
        // Consent status 1 gives 5. Otherwise forceTesting gives 0, and a stored
        // IABTCF_PurposeConsents preference gives 3. With geography unresolved and a known region,
        // GDPR or CCPA applying gives fallbackStatus and anything else gives 4. In the remaining
        // cases, debugGeography 1 gives fallbackStatus and any other value gives 4.
        var result = when (consent.consentStatus) {
            1 -> 5
            else -> when {
                forceTesting -> 0
                cachedPrefs().contains("IABTCF_PurposeConsents") -> 3
                else -> if (!isGeoResolved && consent.region != null) {
                    if (consent.isAppliesGDPR || consent.isAppliesCCPA) consent.fallbackStatus else 4
                } else {
                    Log.println(Log.WARN, "AdSdk", "Consent Flow: Debugging geography $debugGeography")
                    if (debugGeography != 1) 4 else consent.fallbackStatus
                }
            }
        }
        // Only 0 leads to the dialog; any other code is reported straight away.
        if (result != 0) {
            dismissDialog()

            super.onConsentCancelled(result)
        } else {
            result = try {
                // With no current activity the method returns without showing a dialog or
                // reporting a result.
                val activity = currentActivity() ?: return
                val dialog = try {
                    ConsentDialogFactory.create(activity)
                } catch (exception: Throwable) {
                    // Built directly when the factory throws: not cancelable, forced to show, with
                    // the layout set and its state set to step 3 without auto-dismiss.
                    ConsentDialog(activity).apply {
                        setCancelable(false)
                        forceShow = true
                        setContentView(R.layout.cas_consent_layout)
                        (state ?: initState()).autoDismiss = false
                        (state ?: initState()).setStep(3)
                    }
                }
                populateDialog(dialog, activity)

                dialog.show()

                this.dialog = dialog
                // Returning here skips the report below; the result comes later from onClick.
                return
            } catch (exception: Throwable) {
                Log.println(
                    Log.ERROR,
                    "AdSdk",
                    "Consent Flow: Create GDPR dialog failed" +
                            ThrowableFormatter.format(exception, StringBuilder(": "))
                )
                // Any failure while creating, populating or showing the dialog gives 10, which is
                // reported after dismissing.
                10
            }

            dismissDialog()
            super.onConsentCancelled(result)
        }
    }

    fun dismissDialog() {
        // An IllegalArgumentException from dismiss is ignored silently and other throwables are
        // logged, and the field is cleared in every case.
        try {
            dialog?.dismiss()
        } catch (ignored: IllegalArgumentException) {
        } catch (exception: Throwable) {
            Log.println(
                Log.WARN,
                "AdSdk",
                "${ServiceLocator.consentFlow.logTag}: Dismiss dialog failed: $exception"
            )
        }
        dialog = null
    }

    fun populateDialog(dialog: Dialog, activity: Activity) {
        val body = dialog.findViewById<TextView>(R.id.cas_consent_body)
        if (body != null) {
            // A null or empty privacyPolicyUrl falls back to the built-in policy link.
            var privacyUrl = privacyPolicyUrl

            body.text = Html.fromHtml(
                StringBuilder()
                    .append(activity.packageManager.getApplicationLabel(activity.applicationInfo))
                    .append(
                        " personalizes your advertising experience by showing you ads that our " +
                                "partners believe are more relevant and useful to you. Refer to " +
                                "our <a href=\""
                    )
                    .append(if (privacyUrl != null && privacyUrl.isNotEmpty()) privacyUrl else "https://sdk-privacy.example/privacy-policy/")
                    .append("\">Privacy Policy</a> for details.")
                    .toString(),
                32
            )
            // Makes the Privacy Policy link in the body tappable.
            body.movementMethod = LinkMovementMethod.getInstance()
        }

        val accept = dialog.findViewById<Button>(R.id.cas_consent_accept)
        // Accept, decline and the list are each optional in the layout.
        accept?.setOnClickListener(this)
        accept?.backgroundTintList = null

        val decline = dialog.findViewById<TextView>(R.id.cas_consent_decline)
        if (decline != null) {
            decline.setOnClickListener(this)

            // In the ccpa region the decline label becomes the do-not-sell string.
            if (ServiceLocator.consentInfo.region == "ccpa") {
                decline.text = decline.resources.getText(R.string.cas_consent_do_not_sell)
            }
        }

        val consentsList = dialog.findViewById<LinearLayout>(R.id.cas_consent_agrees)
        // Adds three rows: two fixed ones, then a third whose wording depends on whether the
        // region is ccpa.
        if (consentsList != null) {
            consentsList.addView(
                createConsentRow(
                    activity,
                    "You would like a personalized ad experience",
                    R.drawable.cas_megaphone
                )
            )
            consentsList.addView(
                createConsentRow(
                    activity,
                    "You help to keep our content free for everyone",
                    R.drawable.cas_heart
                )
            )
            if (ServiceLocator.consentInfo.region == "ccpa") {
                consentsList.addView(
                    createConsentRow(
                        activity,
                        "You authorize the sale or sharing of device information",
                        R.drawable.cas_file
                    )
                )
            } else {
                consentsList.addView(
                    createConsentRow(
                        activity,
                        "You authorize the store or access to device information",
                        R.drawable.cas_file
                    )
                )
            }
        }
    }

    override fun onClick(view: View?) {
        // Accept reports 1 and decline reports 2; any other view, or a null view, returns with no
        // effect.
        val result = when (view?.id) {
            R.id.cas_consent_accept -> 1
            R.id.cas_consent_decline -> 2
            else -> return
        }
        // The tapped view stops taking further clicks.
        view?.isEnabled = false
        dismissDialog()
        super.onConsentCancelled(result)
    }

    /**
     * Any outside cancel closes the dialog and reports 12 instead of its own result.
     * showConsentFlow and onClick call super directly, so their codes pass through unchanged.
     */
    override fun onConsentCancelled(result: Int) {
        dismissDialog()

        super.onConsentCancelled(12)
    }

    companion object {

        fun createConsentRow(
            activity: Activity,
            title: String,
            drawable: Int
        ): TextView {
            return TextView(activity).apply {
                text = title
                setTextColor(Color.BLACK)
                // Converts 5 dp to pixels and rounds; at density 1.5, 7.5 + 0.5 gives 8.
                compoundDrawablePadding =
                    (5 * activity.resources.displayMetrics.density + 0.5f).toInt()
                // Puts the icon on the start side, so it follows the layout direction.
                setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
            }
        }
    }
}
