/*
 * Holds ad config read from a map, plus a fixed unit label and its adapter info.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.AdapterInfo

internal class UnitLabelData(
    map: HashMap<*, *>?,
    private val unitLabel: String,
    val source: AdapterInfo
) : AdConfig(map) {
    override fun getUnitLabel(): String = unitLabel
}
