package com.velvovik.internal.bidding

import com.velvovik.internal.mediation.AdapterEntry
import com.velvovik.internal.mediation.MediationAdHolder
import com.velvovik.internal.mediation.MediationFormatLoader
import com.velvovik.sdk.base.CASHandler
import java.util.UUID

/**
 * Runs one auction over the bid sources of a format beside the waterfall. Every source that is
 * free bids with the same auction id and the loader's floor; once none is in progress the loader
 * selects the winner among all handlers.
 */
internal class BiddingHandler(
    @JvmField val units: Array<BidAd>
) : AdapterEntry {

    /**
     * This is set on each startLoading; until then reportResult does nothing and the log tag reads
     * "Unlinked".
     */
    @JvmField
    var controller: MediationFormatLoader? = null

    init {
        for (unit in units) {
            // Each unit gets this handler as its response handler, which answers through dispatch.
            unit.setResponseHandler(this)
        }
    }

    override val logTag: String
        get() = (controller?.logTag ?: "Unlinked") + " > Bidding"

    override fun startLoading(controller: MediationFormatLoader) {
        this.controller = controller
        val mainRequest = controller.adContainer
        if (mainRequest != null) {
            // All units of one round share one auction id, so parseBid keeps only the bids for
            // this round.
            val auctionId = UUID.randomUUID().toString()
            val floor = controller.floor
            for (unit in units) {
                // Sources still bidding, under penalty or holding a live bid keep their state.
                if (unit.shouldSkipLoad() || unit.isAdCached()) continue
                unit.startAuction(mainRequest, auctionId, floor)
                controller.notifyAdEvent(unit, this)
            }
        }
        // Posted so the other handlers of the loader are started before a winner is selected.
        CASHandler.post { reportResult() }
    }

    override fun dispatch(unit: MediationAdHolder, success: Boolean) {
        // Posted, so the event and the winner check run on the CAS handler after the caller
        // returns; success is not used.
        CASHandler.post {
            controller?.notifyAdEvent(unit, this)
            reportResult()
        }
    }

    private fun reportResult() {
        val controller = controller ?: return
        // A loader without a request has already selected its winner.
        if (controller.adContainer == null || !isLoadCompleted()) return
        controller.selectWinner()
    }

    /**
     * With no units this is true, so an empty handler completes at once.
     */
    override fun isLoadCompleted(): Boolean = units.none { it.isInProgress }

    /**
     * The live bid with the highest price.
     */
    override fun loadedUnit(): MediationAdHolder? {
        var top: BidAd? = null
        // A bid's price is its request floor. On a tie the earlier unit wins, and isAdCached may
        // expire a bid here, which sends its loss notice.
        for (unit in units) {
            if (unit.isAdCached() && (top == null || top.request.floor < unit.request.floor)) {
                top = unit
            }
        }
        return top
    }

    /**
     * A winning bid of this handler clears at the second price: the highest other live bid or the
     * runner-up of the loader. The other live bids lose to the winner.
     */
    override fun onWin(winner: MediationAdHolder, secondPrice: MediationAdHolder?) {
        if (winner is BidAd && units.any { it === winner }) {
            // Example: the loader's runner-up is at 1.2 and another live bid here is at 1.5, so
            // the clearing price is 1.5 from that unit's source.
            var price = secondPrice?.request?.floor ?: 0.0
            var source = secondPrice?.getSourceId() ?: 33
            for (unit in units) {
                if (unit === winner || !unit.isAdCached()) continue
                if (price < unit.request.floor) {
                    price = unit.request.floor
                    source = unit.sourceId
                }
            }
            winner.clearingPrice = price
            winner.winSource = source
        }
        // Loss notices go out even when the winner belongs to another handler.
        onLoss(winner)
    }

    /**
     * Every live bid other than [winner] gets a loss notice (102, lost to a higher bid) with the
     * winning price and source.
     */
    override fun onLoss(winner: MediationAdHolder) {
        // Losers are told the winner's own price, not the clearing price.
        val price = winner.request.floor
        val winnerId = winner.getSourceId()
        for (unit in units) {
            if (unit === winner || !unit.isAdCached()) continue
            unit.noticeLoss(102, price, winnerId)
        }
    }

    override fun resetPriority() {
        // Bids have no priority order.
    }

    override fun unitCount(): Int = units.size

    override fun getUnit(index: Int): MediationAdHolder = units[index]
}
