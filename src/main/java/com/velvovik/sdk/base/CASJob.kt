package com.velvovik.sdk.base

import android.os.Handler

/** A task posted on [jobHandler]; it stays active until it runs or is cancelled. */
interface CASJob : Runnable {
    /**
     * CASHandler sets this when it schedules the job.
     */
    var jobHandler: Handler?
    fun cancelJob()
    fun isJobActive(): Boolean
}
