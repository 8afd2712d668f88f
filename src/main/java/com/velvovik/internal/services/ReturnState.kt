package com.velvovik.internal.services

/**
 * State of the return-to-app ads shared by all managers.
 */
internal class ReturnState {

    /** The next return to the app shows no ad; cleared by that return. */
    @Volatile
    var skipNext = false
}
