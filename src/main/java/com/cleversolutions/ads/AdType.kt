package com.cleversolutions.ads

/**
 * Ad format as the app sees it; [toFlag] gives the bit used in enabled-type masks.
 */
enum class AdType(private val flag: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4),
    Native(8),
    AppOpen(64),
    /**
     * Each flag is a distinct bit. None is 0, so it adds nothing to a mask.
     */
    None(0);

    fun toFlag(): Int = flag
}
