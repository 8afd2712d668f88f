/*
 * Runs one HTTP bid for each auction. startAuction resets state and either reuses cached signal
 * data or asks the adapter for signals. onSignalAdSuccess then calls requestBid on an IO thread,
 * and onReceiveHttpResponse parses the reply into currentBid, the request floor, the ad markup and
 * a ten minute expiry. A winning bid goes through loadAdContent, which sends the win notice, hands
 * the billing notice and creative id to the content request and starts loading it. A losing or
 * expired bid goes through noticeLoss, and both paths end in destroyAd, which clears currentBid,
 * auctionId, signalData, expiryTime and the request's floor and markup.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.content.ContentAdRequest
import com.velvovik.internal.mediation.MediationInfoImpl
import com.velvovik.internal.services.HttpResponse
import com.velvovik.internal.services.HttpResponseCallback
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.services.NoticeRequest
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdSignalCallback
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdContentRequest
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import com.velvovik.internal.content.AdLoadException
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.CallbackDispatcher
import com.velvovik.internal.ThrowableFormatter
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import okhttp3.Request
import okhttp3.internal.http2.ConnectionShutdownException
import org.json.JSONException
import org.json.JSONObject

internal abstract class HttpBidRequest(
    data: MediationInfoImpl,
    request: ContentAdRequest,
    val endpoint: String,
    val openRtbMinor: Int
) : BidAd(data, request), MediationAdSignalCallback, HttpResponseCallback {

    /**
     * Null between auctions; noticeLoss returns early while it is null, so loss notices are only
     * sent for a parsed bid.
     */
    var currentBid: BidResponse? = null

    var auctionId = ""
    var signalData = ""

    /**
     * Precision is fixed at 1, and the setter ignores its argument.
     */
    final override fun getRevenuePrecision(): Int = 1

    final override fun setRevenuePrecision(value: Int) {}

    override fun getCreativeId(): String? = currentBid?.creativeID

    override fun setCreativeId(value: String?) {
        // Disabled
    }

    /**
     * An expiryTime of 0 counts as never expiring here. Once the expiry has passed, the listener
     * gets onAdExpired, with any exception only logged, and a loss notice with reason 102 is sent.
     * That notice calls destroyAd, which clears bidResponse, so later calls return false at the
     * first check without notifying again.
     */
    final override fun isAdCached(): Boolean {
            if (bidResponse == null || isInProgress) return false
            if (expiryTime == 0L || expiryTime > System.currentTimeMillis()) {
                return true
            }
            try {
                listener?.onAdExpired(this)
            } catch (ex: Throwable) {
                Log.println(Log.ERROR, "CAS.AI", "$logTag: Expire" + ThrowableFormatter.format(ex, StringBuilder(": ")))
            }
            noticeLoss(102, 0.0, 33)
            return false
        }

    /**
     * Unlike isAdCached, this treats an expiryTime of 0 as expired and has no side effects.
     */
    final override fun isExpired(): Boolean =
        bidResponse == null || expiryTime == 0L || expiryTime < System.currentTimeMillis()

    override fun loadAdContent(source: MediationAdContentRequest, price: Double, adapterId: Int) {
        // The clearing price is only raised, never lowered, so the highest price offered for this
        // bid wins, along with its adapter; destroyAd resets both for the next auction.
        if (clearingPrice < price) {
            clearingPrice = price
            winSource = adapterId
        }
        status = 10
        // With no positive price, the clearing price falls back to 80% of the floor, which
        // onReceiveHttpResponse set to the bid price. For example, a floor of 2.0 gives 1.6.
        if (clearingPrice < 0.0001) {
            clearingPrice = request.floor * 0.8
        }
        val settings = CAS.settings
        if (settings.debugMode) {
            val floorString = "$" + ServiceLocator.priceFormatter.format(request.floor)
            val priceString = "$" + ServiceLocator.priceFormatter.format(clearingPrice)
            val wonName = AdapterRegistry.findById(winSource).name
            Log.println(Log.DEBUG, "CAS.AI", "$logTag: Won notice $floorString, clearing price $priceString from $wonName")
        }
        val bid = currentBid
        if (bid != null) {
            // The win notice is sent right away. The billing notice is not run here; it is stored
            // on the content request under "cas_bid_bill".
            val winURL = bid.createWinNoticeUrl(clearingPrice)
            if (winURL != null) {
                NoticeRequest(buildRequest(winURL), this, null).run()
            }
            val billingURL = bid.createBillingUrl(clearingPrice)
            if (billingURL != null) {
                if (settings.debugMode) {
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: " + "Create billing url: $billingURL")
                }
                source.setParameter(
                    "cas_bid_bill",
                    NoticeRequest(buildRequest(billingURL), this, null)
                )
            }
            // The creative id is read from currentBid before destroyAd clears it below.
            source.setParameter("cas_bid_crid", creativeId)
        }
        // This cast throws ClassCastException if the content request is not a ContentAdRequest.
        source as ContentAdRequest
        source.unitConfig = mediationData
        source.cancelJob()
        CASHandler.post(50_000, source)
        source.loadAdContent()
        // Must run after the notice URLs are built, since they read currentBid and clearingPrice,
        // which destroyAd resets so this holder can join a new auction.
        destroyAd()
    }

    @Throws(JSONException::class)
    abstract fun requestBid(url: String)

    final override fun noticeLoss(reason: Int, price: Double, winnerId: Int) {
        val bid = currentBid ?: return
        // While an operation is in progress the loss is ignored, and the bid state is kept.
        if (isInProgress) {
            if (CAS.settings.debugMode)
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Operation Notice Loss not applied")
            return
        }
        if (CAS.settings.debugMode) {
            Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag: Loss notice reason $reason, won ${AdapterRegistry.findById(winnerId).name}:$${ServiceLocator.priceFormatter.format(price)}"
            )
        }
        val lossURL = bid.createLossNoticeUrl(reason, price)
        if (lossURL != null) {
            NoticeRequest(buildRequest(lossURL), this, null).run()
        }
        // After a loss the bid state is cleared, so a repeated noticeLoss returns at the
        // currentBid check.
        destroyAd()
    }

    final override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        super.onAdLoadSuccess(request, ad)
        // The loaded ad reference is dropped after the base class has handled the success.
        mediationAd = null
    }

    final override fun onReceiveHttpResponse(response: HttpResponse) {
        val code = response.code
        // A 204 reply means no fill and is handled before any network error is checked.
        if (code == 204) {
            request.onFailure(AdError.NO_FILL)
            return
        }
        response.error?.let {
            if (ServiceLocator.isDebugLogEnabled() && CAS.settings.debugMode) {
                val log = ThrowableFormatter.format(it, StringBuilder(": "))
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: (DEBUG) Network error$log")
            }
            request.onFailure(
                when (response.error) {
                    is UnknownHostException,        // eg. no network
                    is ConnectException,            // eg. connection refused
                    is ConnectionShutdownException, // eg. connection pool shut down
                    is InterruptedIOException,      // eg. timeout (SocketTimeoutException)
                    is TimeoutException -> {
                        AdError.NO_CONNECTION
                    }

                    is SSLException, is NoRouteToHostException -> {
                        AdError(0, it.javaClass.simpleName)
                    }

                    else -> AdError(0, it.toString())
                }
            )
            return
        }
        if (code != 200) {
            val body = response.body
            val message = if (body != null && body.isNotEmpty()) {
                String(body, Charsets.UTF_8)
            } else ""
            // A 4xx code gives error code 10, and any other non-200 code gives 0. For example, 404
            // with body "x" gives AdError(10, "Invalid Bid request 404 x").
            val status = if (code in 400..499) {
                10
            } else 0

            request.onFailure(AdError(status, "Invalid Bid request ${response.code} $message"))
            return
        }
        try {
            val body = response.body
            if (body == null || body.isEmpty()) {
                if (CAS.settings.debugMode)
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Bid Response with empty json body")
                request.onFailure(AdError.NO_FILL)
                return
            }
            val stringBody = String(body, Charsets.UTF_8)
            if (MediationAdFactory.isDevLogsEnabled()) {
                // Long bodies are split into 3500 character pieces so that each fits in one log
                // line.
                stringBody.chunked(3500).forEach {
                    if (CAS.settings.debugMode)
                        Log.println(Log.VERBOSE, "CAS.AI", "$logTag: (DEBUG) Response: $it")
                }
            }
            val jsonResponse = JSONObject(stringBody)
            val bid = CallbackDispatcher.parseBid(jsonResponse, auctionId)
            if (bid == null) {
                request.onFailure(AdError(0, CallbackDispatcher.parseError(jsonResponse)))
                return
            }
            currentBid = bid
            // The bid price becomes the floor. A price below 0.001 is either replaced by a floor
            // of 1.0, when zero prices are allowed, or fails with reason 9.
            request.floor = bid.price
            if (bid.price < 0.001) {
                if (ServiceLocator.allowZeroPrice()) {
                    request.floor = 1.0
                } else {
                    failBid(9)
                    return
                }
            }
            // extractAdMarkup can be overridden; here an empty adm becomes null, which fails with
            // reason 7.
            request.bidResponse = extractAdMarkup(bid)
            if (bidResponse.isNullOrEmpty()) {
                failBid(7)
                return
            }
            // An empty currency is accepted, and only "USD" is accepted otherwise.
            if (bid.currency.isNotEmpty() && bid.currency != "USD") {
                failBid(10)
                return
            }
            // Bid stays valid for 10 minutes
            expiryTime = System.currentTimeMillis() + 600_000
            request.onAdLoaded(null, this)
        } catch (th: Throwable) {
            // Any exception during parsing, including JSONException, is reported as a load failure
            // rather than thrown.
            request.onFailure(AdLoadException("Parse bid response failed", th))
        }
    }

    open fun extractAdMarkup(bid: BidResponse): String? {
        return bid.adm.ifEmpty { null }
    }

    final override fun onSignalAdFailure(error: AdError) {
        // Only an error with code 0 can be turned into an empty signal. The "empty_signals"
        // parameter defaults to 1 for network ids 15 and 25 and to 0 for all others.
        if (error.code == 0) {
            val config = mediationData.source.config
            val emptySignal =
                config.getIntParameter("empty_signals", if (config.networkId == 15 || config.networkId == 25) 1 else 0)
            if (emptySignal == 1) {
                if (CAS.settings.debugMode)
                    Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Apply empty signal data")

                onSignalAdSuccess("")
                return
            }
        }
        onAdLoadFailure(request, error)
    }

    override fun onSignalAdSuccess(signalData: String) {
        // The signal is stored so that startAuction can reuse it when "cache_signals" is 1. The
        // bid itself is fetched on an IO thread, and any exception from requestBid becomes a load
        // failure.
        this.signalData = signalData
        request.setLoadCallback(this)
        request.startTime = System.currentTimeMillis()
        CASHandler.postIO {
            try {
                requestBid(endpoint)
            } catch (throwable: Throwable) {
                request.onFailure(AdLoadException("Fetch bid failed", throwable))
            }
        }
    }

    /**
     * header sets User-Agent, while addHeader appends the others. With openRtbMinor 5 the version
     * header is "2.5". The device user agent and country code headers are added only when those
     * values are non-null.
     */
    fun buildRequest(url: String): Request.Builder {
        val requestBuilder = Request.Builder()
            .url(url)
            .header("User-Agent", "CAS/${CAS.getSDKVersion()}")
            .addHeader("X-OpenRTB-Version", "2.$openRtbMinor")

        ServiceLocator.deviceTargeting.userAgent?.let {
            requestBuilder.addHeader("X-Device-User-Agent", it)
        }
        ServiceLocator.geoInfo.countryCode?.let {
            requestBuilder.addHeader("X-Country-Code", it)
        }

        return requestBuilder
    }

    /**
     * Restores every bid field to its initial value before the base class cleanup, so the next
     * startAuction starts from a clean state.
     */
    final override fun destroyAd() {
        expiryTime = 0
        auctionId = ""
        signalData = ""
        currentBid = null
        request.bidResponse = null
        request.floor = 0.0
        clearingPrice = 0.0
        winSource = 33
        super.destroyAd()
    }

    final override fun startAuction(mainRequest: ContentAdRequest, auctionId: String, floor: Double) {
        adError = null
        currentBid = null
        status = 10
        // With an empty endpoint the auction fails at once with error code 10.
        if (endpoint.isEmpty()) {
            onAdLoadFailure(request, AdError(10, "Endpoint not set"))
            return
        }
        request.floor = floor
        this.auctionId = auctionId
        request.handleRequest(mainRequest)
        // Cached signals are reused only when they are non-empty and "cache_signals" is 1.
        // Otherwise they are cleared, and this object registers itself as the signal callback
        // before the adapter is initialized.
        if (signalData.isNotEmpty()
            && mediationData.source.config.getIntParameter("cache_signals", 0) == 1
        ) {
            if (CAS.settings.debugMode)
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: Apply signal data from cache")

            onSignalAdSuccess(signalData)
        } else {
            signalData = ""
            request.setSignalCallback(this)
            request.initAdapter()
        }
    }

}
