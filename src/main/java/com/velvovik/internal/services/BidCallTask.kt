package com.velvovik.internal.services

import okhttp3.Request

/** The bid call of an auction; its owner gets the response. */
internal class BidCallTask(
    builder: Request.Builder,
    owner: HttpResponseCallback
) : HttpRequestTask(builder, owner, owner)
