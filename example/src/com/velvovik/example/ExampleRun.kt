package com.velvovik.example

import com.velvovik.TestKit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Starts [ExampleActivity] under Robolectric and runs it until its rewarded ad closes. */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // Waits until finished turns true, which only the close of the rewarded ad does.
        TestKit.await("the example's ads", 60_000) { activity.finished }
    }
}
