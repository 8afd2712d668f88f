package com.velvovik.internal.services

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * One HTTP call, made on the thread that runs the task. The request is built only then, so the
 * builder may still be changed after the task is created. The [owner] tags the call; the
 * [callback], when set, gets the response or the error.
 */
internal open class HttpRequestTask(
    private val builder: Request.Builder,
    private val owner: Any?,
    private val callback: HttpResponseCallback?
) : Runnable {

    override fun run() {
        val response = try {
            // use closes the response. The body is read in full inside it, so the bytes stay valid
            // afterwards.
            client.newCall(builder.tag(owner).build()).execute().use {
                HttpResponse(it.code, it.body?.bytes(), null)
            }
        } catch (e: Throwable) {
            // A failure to build or send the request gives code 0 and the error. The callback is
            // outside the try, so its own exceptions reach the runner.
            HttpResponse(0, null, e)
        }
        callback?.onReceiveHttpResponse(response)
    }

    companion object {
        /**
         * One client shared by all tasks, created on first use.
         */
        val client: OkHttpClient by lazy { OkHttpClient() }
    }
}
