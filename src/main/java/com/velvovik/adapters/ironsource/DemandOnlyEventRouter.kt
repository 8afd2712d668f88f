/*
 * Routes IronSource demand-only callbacks to the MediationAgent registered under the callback's
 * instance ID. Agents register before loading; a load failure, a show failure or a close removes
 * the entry, while other events leave it in place. The map is concurrent, so registering and
 * dispatching may run on different threads.
 */
package com.velvovik.adapters.ironsource

import com.velvovik.mediation.MediationAgent
import com.ironsource.mediationsdk.logger.IronSourceError
import java.util.concurrent.ConcurrentHashMap

internal abstract class DemandOnlyEventRouter {

    private val agents = ConcurrentHashMap<String, MediationAgent>()

    fun register(agent: MediationAgent): Boolean {
        // Only one agent per ID: a second one is failed at once and gets false back, while the
        // first agent keeps its slot.
        if (agents.putIfAbsent(agent.unitId, agent) != null) {
            agent.onAdFailedToLoad("The instance ID is already used", 0, 5)
            return false
        }
        return true
    }

    fun unregister(agent: MediationAgent): Boolean {
        // Removes the entry only if it still maps to this agent, so a rejected duplicate cannot
        // evict the live one.
        return agents.remove(agent.unitId, agent)
    }

    fun dispatchLoaded(id: String?) {
        agents[id]?.onAdLoaded()
    }

    fun dispatchLoadFailed(id: String?, error: IronSourceError?) {
        val mediationError = IronSourceAdHelper.toAdError(error)
        // Removed before the callback, so the ID is free for a new request right away.
        agents.remove(id)?.onAdFailedToLoad(mediationError.message, mediationError.code)
    }

    fun dispatchShown(id: String?) {
        agents[id]?.onAdShown()
    }

    fun dispatchShowFailed(id: String?, error: IronSourceError?) {
        agents.remove(id)?.onAdFailedToShow(Exception(error?.errorMessage))
    }

    fun dispatchCompleted(id: String?) {
        agents[id]?.onAdCompleted()
    }

    fun dispatchClicked(id: String?) {
        agents[id]?.onAdClicked()
    }

    fun dispatchClosed(id: String?) {
        agents.remove(id)?.onAdClosed()
    }

    fun dispatchRevenuePaid(id: String?) {
        agents[id]?.onAdRevenuePaid()
    }
}
