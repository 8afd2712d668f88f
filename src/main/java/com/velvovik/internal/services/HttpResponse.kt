package com.velvovik.internal.services

/**
 * The outcome of one HTTP call: the status [code] and [body] of the response, or the [error]
 * that ended the call before any response (code 0 then).
 */
internal class HttpResponse(
    val code: Int,
    val body: ByteArray?,
    val error: Throwable?
)
