/*
 * Runs an InMobi bid for one placement. bid creates a banner agent for type 1 or an interstitial
 * agent otherwise and stores it through initAgentOnBidRequest. It then preloads the agent on the
 * main thread. The agent's fetch callbacks come back through onFetchSuccess or onFetchFailure.
 * These callbacks are ignored unless they come from the current agent, and they end the request
 * with a BidResponse or an error.
 */
package com.velvovik.adapters.inmobi

import android.content.Context
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationInfo
import com.velvovik.mediation.bidding.BidRequest
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.sdk.base.CASHandler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus

class InMobiBiddingUnit(
    type: Int,
    data: MediationInfo,
    private val placementId: Long
) : BiddingUnit(type, data, placementId.toString()) {

    override fun bid(request: BidRequest) {
        val agent = if (type == 1)
            InMobiBannerAgent(placementId, this)
        else
            InMobiInterstitialAgent(placementId, this)

        initAgentOnBidRequest(agent)

        val context = request.context
        CASHandler.main {
            preloadAgent(context)
        }
    }

    private fun preloadAgent(context: Context) {
        // Both a failed cast to BiddingAgent and an exception from preload are caught. The failure
        // is posted as a bid-request failure rather than thrown.
        runCatching {
            (agent as BiddingAgent).preload(context, this)
        }.onFailure {
            CASHandler.post {
                onBidRequestFailed(it.toString())
            }
        }
    }

    /**
     * This relies on bid having stored an agent first.
     */
    override fun initAgent(): MediationAgent = agent!!

    fun onFetchSuccess(agent: MediationAgent, metaInfo: AdMetaInfo) {
        if (this.agent != agent) return

        completeRequest(
            metaInfo = metaInfo,
            status = InMobiAdRequestStatus(
                InMobiAdRequestStatus.StatusCode.NO_ERROR
            )
        )
    }

    fun onFetchFailure(
        agent: MediationAgent,
        status: InMobiAdRequestStatus
    ) {
        if (this.agent != agent) return

        completeRequest(
            metaInfo = null,
            status = status
        )
    }

    private fun completeRequest(
        metaInfo: AdMetaInfo?,
        status: InMobiAdRequestStatus
    ) {
        if (metaInfo != null) {
            // The demand source falls back to "InMobi" when the bid info has no adSourceName.
            demandSource = metaInfo.bidInfo.optString("adSourceName", "InMobi")
            bid = BidResponse(metaInfo.bid)
            onRequestSuccess()
            return
        }
        onRequestFailed(status.toAdError())
    }

    interface BiddingAgent {
        fun preload(context: Context, bidding: InMobiBiddingUnit)
    }
}
