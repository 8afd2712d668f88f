package com.velvovik.internal

import org.json.JSONArray
import org.json.JSONObject

internal object JsonUtils {

    /** The object as a map; nested objects become maps, arrays lists and JSON null null. */
    @JvmStatic
    fun toMap(json: JSONObject): Map<String, Any?> {
        val map = HashMap<String, Any?>(json.length())
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map[key] = toValue(json.opt(key))
        }
        return map
    }

    /**
     * JSONObject.NULL is also mapped to null when it appears inside arrays, at any depth.
     */
    private fun toValue(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> List(value.length()) { toValue(value.opt(it)) }
        else -> value
    }
}
