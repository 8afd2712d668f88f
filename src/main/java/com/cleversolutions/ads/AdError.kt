/*
 * Represents a load or show failure as a numeric code plus readable text. When no message is
 * given, the text is taken from the code, so the shared constants carry only a code.
 */
package com.cleversolutions.ads

/**
 * A load or show failure: a [code] and a [message], which defaults to the code's own text.
 */
open class AdError @JvmOverloads constructor(
    val code: Int,
    message: String? = null
) {
    /**
     * For example, AdError(8) reads "Timeout", while AdError(8, "slow") keeps "slow".
     */
    val message: String = message ?: messageOf(code)

    override fun toString(): String = message

    companion object {
        @JvmField
        val EXPIRED = AdError(1)

        @JvmField
        val NOT_READY = AdError(2)

        @JvmField
        val NO_FILL = AdError(3)

        @JvmField
        val REACHED_CAP = AdError(6)

        @JvmField
        val NOT_INITIALIZED = AdError(7)

        @JvmField
        val TIMEOUT = AdError(8)

        @JvmField
        val NO_CONNECTION = AdError(9)

        /**
         * Codes 0 and 10 to 13 have text but no shared constant; an unlisted code such as 4 reads
         * "Error code 4".
         */
        private fun messageOf(code: Int): String = when (code) {
            0 -> "Internal error"
            1 -> "Ad expired"
            2 -> "Ad not ready"
            3 -> "No fill"
            6 -> "Reached cap"
            7 -> "Not initialized"
            8 -> "Timeout"
            9 -> "No internet connection"
            10 -> "Invalid configuration"
            11 -> "Ad not available yet"
            12 -> "Another ad already displayed"
            13 -> "Application not in foreground"
            else -> "Error code $code"
        }
    }
}
