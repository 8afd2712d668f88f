package com.velvovik.internal.consent

import android.app.Activity
import com.velvovik.sdk.android.R

/**
 * Builds the consent dialog from the `cas_consent_layout` layout; only its buttons close it.
 */
internal object ConsentDialogFactory {

    fun create(activity: Activity): ConsentDialog {
        // No state is created here, so onStart leaves the cancel settings below untouched.
        return ConsentDialog(activity).apply {
            setCancelable(false)
            setContentView(R.layout.cas_consent_layout)
        }
    }
}
