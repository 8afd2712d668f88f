package com.velvovik

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Shared by the tests: a unique manager id, the cached settings file, an activity, waiting. */
object TestKit {
    private val ids = AtomicInteger()

    /** A manager id no other test used, so each test gets its own main adapter. */
    fun newCasId() = "test.app." + ids.incrementAndGet()

    /** Writes [json] as the cached settings file the library reads when the app ships none. */
    fun writeSettings(json: String) {
        File(RuntimeEnvironment.getApplication().cacheDir, "cas_settings.json").writeText(json)
    }

    /** A settings file with one unit of network [id] whose unit ids are [unitIds] (key to id). */
    fun settingsOf(id: Int, net: String, vararg unitIds: Pair<String, String>, extra: String = ""): String {
        val units = unitIds.joinToString(",") { "\\\"${it.first}\\\":\\\"${it.second}\\\"" }
        return """{"providers":[{"id":$id,"net":"$net","label":"","lvl":0,"settings":"{$units}"}],"oEcpm":[1.0]$extra}"""
    }

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Runs the main looper and the fake clock until [condition] holds. */
    fun await(message: String = "condition", timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            assertTrue("Timed out waiting for $message", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }
}
