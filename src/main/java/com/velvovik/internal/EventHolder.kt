package com.velvovik.internal

import java.lang.ref.WeakReference

/**
 * Holds a listener through a weak reference, so the holder never keeps it alive.
 */
class EventHolder<T>(@Volatile @JvmField var reference: WeakReference<T>?)
