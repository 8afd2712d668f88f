package com.velvovik.internal.content

import com.velvovik.internal.mediation.MediationRequestHelper
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError

/**
 * The load queue of one format of a manager id: one request loads at a time, the others wait in
 * [pending] and start in turn when the current one reports its end.
 */
internal class LoadQueue {
    val lock = Any()
    var current: ContentAdRequest? = null
    val pending = ArrayList<ContentAdRequest>()
    val loaders = ArrayList<AdLoaderBase>()

    /**
     * [request] ended, loaded when [error] is null; the next waiting request starts loading.
     */
    fun reportLoadEnd(request: ContentAdRequest, error: AdError?) {
        // The next request is chosen under the lock; its load starts outside it, posted to
        // CASHandler.
        val next = synchronized(lock) {
            pending.remove(request)
            loaders.removeAll { it.request === request }
            // A request that was only waiting ends without starting another; only the current one
            // or an idle queue hands over to the first pending.
            if (current === request || current == null) {
                current = pending.firstOrNull()
                if (current != null) pending.removeAt(0)
                current
            } else null
        } ?: return
        val loader = next.loadCallback as? AdLoaderBase
        // A request whose callback is not a loader cannot load, so it ends at once and the next
        // one starts.
        if (loader == null) {
            reportLoadEnd(next, null)
            return
        }
        CASHandler.post {
            MediationRequestHelper.loadContent(next, loader)
        }
    }
}
