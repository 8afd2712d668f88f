package com.velvovik.internal

internal object ReflectionUtils {

    /** The class of that name, or null when it is not on the classpath. */
    @JvmStatic
    fun findClass(className: String): Class<*>? {
        return try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: LinkageError) {
            null
        }
    }
}
