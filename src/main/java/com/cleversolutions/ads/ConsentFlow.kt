package com.cleversolutions.ads

import android.app.Activity

/**
 * How the consent dialog is presented; a disabled flow is never shown automatically.
 */
open class ConsentFlow @JvmOverloads constructor(val isEnabled: Boolean = true) {
    /**
     * Every option can be set after construction. Only isEnabled is fixed by the constructor.
     */
    var dismissListener: OnDismissListener? = null
    var uiContext: Activity? = null
    var privacyPolicyUrl: String? = null
    var debugGeography: Int = 0
    var forceTesting: Boolean = false

    interface OnDismissListener {
        fun onConsentFlowDismissed(status: Int)
    }
}
