package com.velvovik.internal.content

import com.velvovik.internal.ThrowableFormatter
import com.cleversolutions.ads.AdError

/**
 * An internal failure (code 0) caused by [cause]; its message tells the step and the cause, for
 * example "Show exception: java.lang.IllegalStateException: No view".
 */
internal class AdLoadException(message: String, cause: Throwable) :
    AdError(0, ThrowableFormatter.format(cause, StringBuilder(message).append(": ")))
