/*
 * Called with a manager's initialization result; the example prints its error.
 */
package com.cleversolutions.ads

fun interface InitializationListener {
    fun onCASInitialized(config: InitialConfiguration)
}
