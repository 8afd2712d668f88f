package com.velvovik.mediation.bidding

import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError

/**
 * A bid of the older agent generation for one network unit [id] of mediation unit [data]. A
 * subclass fetches the bid in [bid] with an agent, sets [bid] and reports [onRequestSuccess] or
 * [onRequestFailed]; when the bid wins, the content is loaded by the agent from [initAgent].
 *
 * @param type 1 for an ad view format, other values for full screen formats.
 */
abstract class BiddingUnit(
    val type: Int,
    val data: MediationInfo,
    id: String
) : MediationAdBase(data.sourceId, id), MediationAdBid, MediationAdLoaderWork {

    /**
     * Set by loadAd and cleared on failure, release or content load; any result that arrives after
     * it is cleared is dropped.
     */
    private var bidRequest: BidRequest? = null

    /** The agent that fetched the bid; it loads the content when the bid wins. */
    var agent: MediationAgent? = null
        private set

    /** The received bid. */
    var bid: BidResponse? = null

    /** Name of the demand that placed the bid. */
    var demandSource: String = ""

    /**
     * Empty markup counts as no response.
     */
    override val bidResponse: String?
        get() = bid?.adm?.ifEmpty { null }

    /** Fetches a bid for [request]. */
    abstract fun bid(request: BidRequest)

    /** The agent that loads the content of the won bid. */
    abstract fun initAgent(): MediationAgent

    override fun loadAd(request: MediationAdUnitRequest) {
        // Only a BidRequest is accepted; any other type throws ClassCastException.
        bidRequest = request as BidRequest
        // Clears an earlier bid, so a subclass that reports success without setting one fails with
        // NO_FILL.
        bid = null
        bid(request)
    }

    /** Makes [agent] the agent of the running bid request; a previous agent is disposed. */
    fun initAgentOnBidRequest(agent: MediationAgent) {
        val old = this.agent
        // Passing the current agent again keeps it alive instead of disposing it.
        if (old != null && old !== agent) old.disposeAd()
        agent.request = bidRequest
        this.agent = agent
    }

    /** Reports the received [bid] to the request, priced at the bid price. */
    fun onRequestSuccess() {
        val request = bidRequest ?: return
        val bid = bid
        if (bid == null) {
            onRequestFailed(AdError.NO_FILL)
            return
        }
        costPerMille = bid.price
        // Precision 1 marks the price as a bid price, not a floor or an estimate.
        revenuePrecision = 1
        request.onSuccess(this)
    }

    fun onRequestFailed(error: AdError) {
        val request = bidRequest ?: return
        // Cleared before reporting, so a later failure or success for this request is not reported
        // again.
        bidRequest = null
        request.onFailure(error)
    }

    fun onBidRequestFailed(message: String) {
        onRequestFailed(AdError(0, message))
    }

    override fun loadAdContent(request: MediationAdContentRequest, price: Double, adapterId: Int) {
        val content = request as ContentAdRequest
        val adapter = content.adapter
        // Without an adapter the request fails, and this bid keeps its agent and bid.
        if (adapter == null) {
            request.onFailure(AdError(0, "Not set required info to load ad"))
            return
        }
        // The agent now belongs to the content request, so releasing this bid keeps it.
        val agent = initAgent()
        this.agent = null
        bid = null
        bidRequest = null
        content.loadWithAgent(adapter, agent)
    }

    /** A lost bid releases its agent. */
    override fun noticeLoss(reason: Int, price: Double, winnerId: Int) {
        release()
    }

    override fun destroy() {
        release()
        super.destroy()
    }

    private fun release() {
        // Disposes the agent, unlike loadAdContent, which hands it on to the content request.
        agent?.disposeAd()
        agent = null
        bid = null
        bidRequest = null
    }
}
