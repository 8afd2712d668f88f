/*
 * Iterates a RemoteData's units, yielding those whose source is the very same AdapterInfo instance
 * as sourceInfo and that have a positive share at the same index in some formatShares entry. The
 * next match is found ahead of time, at construction and after each next(), so hasNext only checks
 * it.
 */
package com.velvovik.internal.content

import com.velvovik.internal.mediation.AdapterInfo
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.mediation.RemoteData

internal class UnitConfigIterator(
    val sourceGroup: RemoteData?,
    val sourceInfo: AdapterInfo
) : Iterator<MediationInfoImpl> {

    var index = 0
    var next: MediationInfoImpl? = null

    init {
        findNext()
    }

    override fun hasNext() = next != null

    /**
     * Throws NullPointerException when no match remains, so check hasNext first.
     */
    override fun next(): MediationInfoImpl {
        val item = next!!
        findNext()
        return item
    }

    fun findNext() {
        next = null
        val sourceGroup = sourceGroup ?: return
        while (true) {
            val index = index
            if (index >= sourceGroup.units.size) return
            this.index++
            val unit = sourceGroup.units[index]
            if (unit.source === sourceInfo) {
                for (shares in sourceGroup.formatShares) {
                    // A share array too short for this index counts as 0.
                    if (shares != null && (shares.getOrNull(index) ?: 0f) > 0f) {
                        next = unit
                        return
                    }
                }
            }
        }
    }
}
