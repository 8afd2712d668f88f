package com.cleversolutions.ads

interface InitializationListener {
    fun onCASInitialized(config: InitialConfiguration)
}
