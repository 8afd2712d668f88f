/*
 * Shows a Mintegral splash ad inside a full-screen dialog. loadAd creates the MBSplashHandler and
 * preloads it, by bid token when one was supplied, and the load callbacks settle the pending
 * request. showScreen checks readiness, attaches the show listener and opens a non-cancelable
 * dialog whose content is an empty RelativeLayout. Only when the dialog reports that it is shown
 * does onShow hand that container to the handler. Dismissal, show failures and destroy all close
 * the dialog. destroy also detaches both listeners before destroying the handler.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoaderWork
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralSplashAd(
    unitId: String,
    private val placementId: String?
) : MediationAdBase(23, unitId),
    MediationAdLoaderWork, MediationScreenAd, MBSplashLoadListener,
    MBSplashShowListener, DialogInterface.OnShowListener {

    private var splashHandler: MBSplashHandler? = null
    private var screenRequest: MediationScreenAdRequest? = null
    private var dialog: Dialog? = null
    private var container: ViewGroup? = null
    /**
     * Empty when no bid response was given. The same value decides the preload mode, the readiness
     * check and the show call.
     */
    private var bidToken: String = ""

    private fun showDialog(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        // The splash is rendered from onShow, after the dialog is up, rather than right after
        // show() returns.
        dialog.setOnShowListener(this)
        val container = RelativeLayout(activity.applicationContext)
        this.container = container
        val parentParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setContentView(container, parentParams)
        this.dialog = dialog
        dialog.show()
    }

    override fun destroy() {
        super.destroy()
        container = null
        // The field is cleared and both listeners are removed before onDestroy, so the handler has
        // no listeners left when it is destroyed.
        splashHandler?.let {
            splashHandler = null
            it.setSplashLoadListener(null)
            it.setSplashShowListener(null)
            it.onDestroy()
        }
        dialog?.dismiss()
        dialog = null
    }

    override fun isSupportZoomOut(campaignInfo: MBridgeIds?, supported: Boolean) {
    }

    override fun loadAd(request: MediationAdUnitRequest) {
        val context = request.context
        screenRequest = request.forScreenAd()
        bidToken = request.bidResponse.orEmpty()
        setCostPerMille(request.floor)

        val handler = MBSplashHandler(
            placementId, unitId, false, 5
        )
        handler.setSplashLoadListener(this)
        handler.setOrientation(context.resources.configuration.orientation)
        handler.setSupportZoomOut(false)
        MintegralAdHelper.applyWatermark(request, handler)
        // Direct loads use revenue precision 2 and a plain preload; bid loads use precision 1 and
        // preload by token.
        if (bidToken.isEmpty()) {
            setRevenuePrecision(2)
            handler.preLoad()
        } else {
            setRevenuePrecision(1)
            handler.preLoadByToken(bidToken)
        }
        splashHandler = handler
    }

    override fun onAdClicked(campaignInfo: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onAdTick(campaignInfo: MBridgeIds?, tick: Long) {
    }

    override fun onDismiss(campaignInfo: MBridgeIds?, type: Int) {
        dialog?.dismiss()
        dialog = null
        listener?.onAdDismissed(this)
    }

    override fun onLoadFailed(campaignInfo: MBridgeIds?, errorMsg: String?, errorCode: Int) {
        // A load failure that arrives with no pending request is treated as a failure to show.
        screenRequest?.let {
            it.onFailure(MintegralAdHelper.toAdError(errorMsg))
            screenRequest = null
        } ?: onShowFailed(campaignInfo, errorMsg)
    }

    override fun onLoadSuccessed(campaignInfo: MBridgeIds?, errorCode: Int) {
        setCreativeId(splashHandler?.creativeIdWithUnitId)
        screenRequest?.onSuccess(this)
        screenRequest = null
    }

    override fun onShow(dialog: DialogInterface?) {
        val handler = splashHandler
        val container = this.container
        try {
            // If destroy ran between showScreen and the dialog appearing, the handler or container
            // is gone and the dialog is only closed.
            if (handler == null || container == null) {
                dialog?.dismiss()
            } else {
                handler.show(container, bidToken)
            }
        } catch (e: Throwable) {
            // An exception from the handler's show becomes a show failure, which also closes the
            // dialog.
            onShowFailed(null, e.localizedMessage)
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val handler = splashHandler
        if (handler != null && handler.isReady(bidToken)) {
            // Without a UI context it returns here without showing or reporting anything.
            val activity = listener.requireUIContext(this) ?: return
            // The show listener is attached only at show time; loading used only the load
            // listener.
            handler.setSplashShowListener(this)
            showDialog(activity)
        } else {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
        }
    }

    override fun onShowFailed(campaignInfo: MBridgeIds?, errorMsg: String?) {
        dialog?.dismiss()
        dialog = null
        listener?.onAdFailedToShow(this, MintegralAdHelper.toAdError(errorMsg))
    }

    override fun onShowSuccessed(campaignInfo: MBridgeIds?) {
        listener?.onAdImpression(this)
    }

    override fun onZoomOutPlayFinish(campaignInfo: MBridgeIds?) {
    }

    override fun onZoomOutPlayStart(campaignInfo: MBridgeIds?) {
    }
}
