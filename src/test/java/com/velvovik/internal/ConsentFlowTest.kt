/*
 * Runs the consent flow that a manager build starts, with the activity as the dialog's UI context.
 * Each outcome is checked through the status given to the dismiss listener, the completion
 * listener's configuration, CAS.settings and ServiceLocator.consentInfo. Preference values written
 * before build, such as gdprApplies, the US privacy string or stored purpose consents, decide
 * together with debugGeography whether a dialog appears. The cached preferences reference is
 * cleared before and after each test, so values from one test are not reused in the next.
 */
package com.velvovik.internal

import android.app.Activity
import android.preference.PreferenceManager
import android.widget.TextView
import com.cleversolutions.ads.ConsentFlow
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.android.CAS
import com.velvovik.TestKit
import com.velvovik.internal.consent.ConsentDialog
import com.velvovik.internal.consent.ConsentPrefs
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.sdk.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentFlowTest {

    /**
     * Every status the dismiss listener receives, in order; a test that builds twice expects two
     * entries.
     */
    private val statuses = ArrayList<Int>()
    /**
     * Set by the completion listener once the manager finishes initializing, and null until then.
     */
    private var completion: InitialConfiguration? = null
    private lateinit var activity: Activity

    @Before
    fun reset() {
        // The library's state outlives a test; the application and its preferences do not.
        ConsentPrefs.preferencesRef = null
        // Consent and CCPA status are put back to 0 on the shared settings before each flow runs.
        CAS.settings.setUserConsent(0)
        CAS.settings.setCcpaStatus(0)
        // Each build reads this settings file, which holds a single AdMob interstitial unit.
        TestKit.writeSettings(TestKit.settingsOf(0, "AdMob", "inter_id" to "inter-unit"))
        activity = TestKit.activity()
    }

    /** The IABTCF values written here must not reach the tests that run after. */
    @After
    fun forgetPrefs() {
        ConsentPrefs.preferencesRef = null
    }

    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    private fun build(debugGeography: Int) {
        val flow = ConsentFlow(true)
        flow.debugGeography = debugGeography
        flow.uiContext = activity
        flow.dismissListener = object : ConsentFlow.OnDismissListener {
            override fun onConsentFlowDismissed(status: Int) { statuses += status }
        }
        // A new CAS id per build gives each manager its own id; the manager is built with the
        // application, while the dialog uses the activity set as uiContext.
        CAS.buildManager().withCasId(TestKit.newCasId()).withConsentFlow(flow)
            .withCompletionListener { completion = it }.build(RuntimeEnvironment.getApplication())
    }

    private fun awaitDialog(): ConsentDialog {
        // The dialog opens asynchronously after build, so it is polled; the cast ignores any
        // dialog that is not a ConsentDialog.
        TestKit.await("dialog") { (ShadowDialog.getLatestDialog() as? ConsentDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as ConsentDialog
    }

    @Test
    fun acceptInEeaGivesConsent() {
        // Written before build, so the flow reads gdprApplies as 1 when it decides whether to show
        // the dialog.
        prefs().edit().putInt("IABTCF_gdprApplies", 1).commit()
        build(debugGeography = 1)
        val dialog = awaitDialog()
        assertEquals(3, dialog.findViewById<android.widget.LinearLayout>(R.id.cas_consent_agrees)!!.childCount)
        dialog.findViewById<TextView>(R.id.cas_consent_accept)!!.performClick()
        TestKit.await("dismissed") { statuses.isNotEmpty() }
        // Accepting reports status 1, then settings hold consent 1 and consentInfo reports consent
        // for id 0.
        assertEquals(listOf(1), statuses)
        assertTrue(!dialog.isShowing)
        assertEquals(1, CAS.settings.getUserConsent())
        assertEquals(true, ServiceLocator.consentInfo.hasConsent(0))
        // The completion listener hears how the flow ended.
        TestKit.await("initialized") { completion != null }
        // The completion configuration carries the same status 1 and marks consent as required.
        assertEquals(1, completion!!.consentFlowStatus)
        assertTrue(completion!!.isConsentRequired)
    }

    @Test
    fun declineInCcpaOptsOutOfSale() {
        prefs().edit().putString("IABUSPrivacy_String", "1YNN").commit()
        build(debugGeography = 0)
        val decline = awaitDialog().findViewById<TextView>(R.id.cas_consent_decline)!!
        // With a US privacy string stored, the decline button carries the do-not-sell text.
        assertEquals(activity.getString(R.string.cas_consent_do_not_sell), decline.text.toString())
        decline.performClick()
        TestKit.await("dismissed") { statuses.isNotEmpty() }
        // Declining reports status 2, withholds consent for id 0 and sets the US sale opt-out.
        assertEquals(listOf(2), statuses)
        assertEquals(false, ServiceLocator.consentInfo.hasConsent(0))
        assertEquals(true, ServiceLocator.consentInfo.isOptOutSaleUS)
    }

    @Test
    fun storedConsentOrNoRegulationSkipsDialog() {
        build(debugGeography = 2)
        // The first build, with geography 2, ends without a dialog and reports status 4.
        TestKit.await("not required") { statuses.isNotEmpty() }
        // Stored purpose consents make the second build end without a dialog as well, adding
        // status 3.
        prefs().edit().putString("IABTCF_PurposeConsents", "1111").commit()
        build(debugGeography = 1)
        TestKit.await("stored") { statuses.size == 2 }
        assertEquals(listOf(4, 3), statuses)
        // No dialog was created in either build.
        assertTrue(ShadowDialog.getLatestDialog() == null)
    }
}
