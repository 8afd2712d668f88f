package com.velvovik.internal.services

/** A win, loss or billing notice: a plain HTTP call whose response is usually not read. */
internal typealias NoticeRequest = HttpRequestTask
