package com.velvovik.internal.consent

import android.app.Activity
import android.app.Dialog

/**
 * The consent dialog window. Unless [forceShow] is set, it refuses to show over an activity that
 * is finishing.
 */
internal class ConsentDialog(activity: Activity) : Dialog(activity) {

    var forceShow = false
    var state: State? = null

    /**
     * Replaces any existing state; callers keep an existing one with state ?: initState().
     */
    fun initState(): State = State().also { state = it }

    override fun show() {
        val activity = ownerActivity
        if (!forceShow && activity != null && activity.isFinishing) {
            throw IllegalStateException("Activity is finishing")
        }
        super.show()
    }

    override fun onStart() {
        super.onStart()
        // Applied on each start from the current state; with no state, the outside-touch setting
        // already on the dialog stays.
        state?.let { setCanceledOnTouchOutside(it.autoDismiss) }
    }

    class State {
        /** Whether a touch outside the dialog closes it. */
        var autoDismiss = true

        /** The page of the flow that the dialog shows. */
        var step = 0
            private set

        fun setStep(step: Int) {
            this.step = step
        }
    }
}
