package com.velvovik.adapters.vungle

import com.cleversolutions.ads.AdError
import com.vungle.ads.VungleError

/** No fill and a play without a loaded ad keep their meaning; other errors keep the message. */
internal fun VungleError.toAdError(): AdError {
    // Any other code becomes AdError code 0; the Vungle code is dropped, but its message is kept.
    return when (code) {
        VungleError.NO_FILL -> AdError.NO_FILL
        VungleError.AD_NOT_LOADED -> AdError.NOT_READY
        else -> AdError(0, message)
    }
}
