/*
 * Receives the outcome of an HTTP task once its call ends.
 */
package com.velvovik.internal.services

internal interface HttpResponseCallback {
    fun onReceiveHttpResponse(response: HttpResponse)
}
