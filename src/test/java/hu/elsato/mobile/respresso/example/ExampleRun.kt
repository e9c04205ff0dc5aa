/*
 * Runs the example app under Robolectric and prints what its screen shows (see README).
 */
package hu.elsato.mobile.respresso.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        println("== the example screen shows ==\n${activity.shows()}")
    }
}
