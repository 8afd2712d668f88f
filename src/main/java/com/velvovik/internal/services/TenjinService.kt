package com.velvovik.internal.services

import android.content.Context
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import org.json.JSONObject

/**
 * Reaches the Tenjin SDK, when the app includes it, through reflection.
 */
internal class TenjinService {

    /**
     * Set only after getInstance returned an object; a failure leaves both as they were.
     */
    @Volatile
    var instance: Any? = null

    /** The SDK's method that takes an impression event as a JSONObject. */
    @Volatile
    var eventMethod: Method? = null

    /**
     * Gets the SDK instance from its static getInstance(Context) and finds the event method; null
     * when the class is missing or has neither.
     */
    fun createInstance(sdkClass: Class<*>?): Any? {
        if (sdkClass == null) return null
        val app = ServiceLocator.contextService.applicationOrNull ?: return null
        return try {
            // getInstance is static, so it is invoked with no receiver. A null result stores
            // nothing.
            val sdk = sdkClass.getMethod("getInstance", Context::class.java).invoke(null, app)
                ?: return null
            // Finds the first public instance method with one JSONObject parameter.
            // Class.getMethods has no fixed order, so with several such methods the one picked may
            // vary. It may be null while the instance is still stored.
            eventMethod = sdkClass.methods.firstOrNull {
                !Modifier.isStatic(it.modifiers) && it.parameterTypes.contentEquals(arrayOf(JSONObject::class.java))
            }
            instance = sdk
            sdk
        } catch (e: Throwable) {
            // A missing method, an access error or an exception from getInstance all give null.
            null
        }
    }
}
