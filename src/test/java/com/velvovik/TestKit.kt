package com.velvovik

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdPaidCallback
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.InitialConfiguration
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Shared by the tests: a unique manager id, the cached settings file, an activity, waiting. */
object TestKit {
    /**
     * Shared by every test in the JVM, so ids stay unique for the whole run.
     */
    private val ids = AtomicInteger()

    /** A manager id no other test used, so each test gets its own main adapter. */
    fun newCasId() = "test.app." + ids.incrementAndGet()

    /** Writes [json] as the cached settings file the library reads when the app ships none. */
    fun writeSettings(json: String) {
        // Replaces the previous test's file. Write it before building the manager that reads it.
        File(RuntimeEnvironment.getApplication().cacheDir, "cas_settings.json").writeText(json)
    }

    /** A settings file with one unit of network [id] whose unit ids are [unitIds] (key to id). */
    fun settingsOf(id: Int, net: String, vararg unitIds: Pair<String, String>, extra: String = ""): String {
        // The unit ids go into a JSON string inside the settings field, hence the escaped quotes:
        // ("inter_id" to "x") gives \"inter_id\":\"x\".
        val units = unitIds.joinToString(",") { "\\\"${it.first}\\\":\\\"${it.second}\\\"" }
        // One oEcpm entry for the single provider.
        return """{"providers":[{"id":$id,"net":"$net","label":"","lvl":0,"settings":"{$units}"}],"oEcpm":[1.0]$extra}"""
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs the main looper and the fake clock until [condition] holds. */
    fun await(message: String = "condition", timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The timeout runs on wall-clock time, not on the fake looper clock.
            assertTrue("Timed out waiting for $message", System.currentTimeMillis() < end)
            // Advances the paused main looper by 50 ms and runs the posts due in that span. The
            // sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}

/**
 * Records what an app sees as strings: show and banner view events in [events] (an ad as
 * [describe] gives it), load events of the managers it builds in [loads].
 */
class Recorder(private val describe: (AdStatusHandler) -> String = { "${it.getNetwork()}:${it.getIdentifier()}" }) {
    val events = ArrayList<String>()
    val loads = ArrayList<String>()
    /** The initialisation of the manager built last, once done. */
    var config: InitialConfiguration? = null

    val callback = object : AdPaidCallback {
        override fun onShown(ad: AdStatusHandler) { events += "shown:${describe(ad)}" }
        override fun onShowFailed(message: String) { events += "failed:$message" }
        override fun onClicked() { events += "clicked" }
        override fun onClosed() { events += "closed" }
        override fun onComplete() { events += "reward" }
        override fun onAdRevenuePaid(ad: AdStatusHandler) { events += "paid:${ad.cpm}" }
    }

    val viewListener = object : AdViewListener {
        override fun onAdViewLoaded(view: CASBannerView) { events += "loaded" }
        override fun onAdViewFailed(view: CASBannerView, error: AdError) { events += "failed:${error.code}" }
        override fun onAdViewClicked(view: CASBannerView) { events += "clicked" }
        override fun onAdViewPresented(view: CASBannerView, info: AdStatusHandler) { events += "presented:${describe(info)}" }
    }

    /** Builds a manager of [types] on a new id from [settings] in [context]. */
    fun build(settings: String, vararg types: AdType, context: Context = RuntimeEnvironment.getApplication()): MediationManager {
        TestKit.writeSettings(settings)
        // Cleared so that awaitInit waits for this manager, not an earlier one.
        config = null
        return CAS.buildManager().withCasId(TestKit.newCasId()).withAdTypes(*types)
            .withCompletionListener { config = it }.build(context)
            .also { it.onAdLoadEvent.add(object : AdLoadCallback {
                override fun onAdLoaded(type: AdType) { loads += "loaded:$type" }
                override fun onAdFailedToLoad(type: AdType, error: String) { loads += "noload:$type:$error" }
            }) }
    }

    /** Waits for the manager built last to initialise, without error. */
    fun awaitInit(): InitialConfiguration {
        TestKit.await("init") { config != null }
        assertNull(config!!.error)
        return config!!
    }

    /** Loads a banner view of manager [casId] in [activity], listened to by [viewListener]. */
    fun loadBanner(casId: String, activity: Activity = TestKit.activity()): CASBannerView {
        val view = CASBannerView(activity, casId)
        view.adListener = viewListener
        activity.setContentView(view)
        view.load()
        return view
    }
}
