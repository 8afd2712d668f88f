package com.velvovik.internal.lastpagead

/**
 * Presents the app's own last page ad content.
 */
internal class LastPageAdManager
