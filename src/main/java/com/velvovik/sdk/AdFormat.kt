package com.velvovik.sdk

/**
 * Ad formats by value. [field] prefixes the unit keys in the settings ("inter_id"), [bit] is the
 * format's ad type flag, and the ad view formats (banner, medium rectangle, inline banner) share
 * the banner keys.
 */
enum class AdFormat(val value: Int, val field: String, val label: String, val bit: Int) {
    BANNER(0, "banner", "Banner", 1),
    INTERSTITIAL(1, "inter", "Interstitial", 2),
    REWARDED(2, "reward", "Rewarded", 4),
    APP_OPEN(3, "appopen", "AppOpen", 64),
    NATIVE(4, "native", "Native", 8),
    /**
     * MREC and inline share BANNER's field and bit. They read the banner unit keys and count as
     * the banner ad type.
     */
    MEDIUM_RECTANGLE(5, "banner", "MREC", 1),
    INLINE_BANNER(6, "banner", "Inline", 1);

    /** True for the formats shown in a banner view. */
    val isAdView: Boolean
        get() = this == BANNER || this == MEDIUM_RECTANGLE || this == INLINE_BANNER
}
