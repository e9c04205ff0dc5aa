/*
 * What the tests share: the example app, its activity, waiting for the main looper, and putting
 * back the library's process-wide state after each test.
 */
package hu.elsato.mobile.respresso.live_edit

import android.os.Looper
import hu.elsato.mobile.respresso.example.ExampleActivity
import hu.elsato.mobile.respresso.example.ExampleApp
import hu.elsato.mobile.respresso.live_edit.connection.Connection
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.utils.DebounceUtil
import hu.elsato.mobile.respresso.live_edit.utils.SensorUtils
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
abstract class LiveEditCase {
    val app get() = RuntimeEnvironment.getApplication() as ExampleApp

    fun example(): ActivityController<ExampleActivity> = Robolectric.buildActivity(ExampleActivity::class.java).setup()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitUntil(what: String, done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting until $what")
    }

    @After
    fun resetLibrary() {
        Connection.close()
        Connection.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.let { (it.get(Connection) as MutableList<*>).clear() }
        Connection.connectionIsAlive = false
        Connection.connectionFrontendIsAlive = false
        DataHandler.map.clear()
        DataHandler.customs.clear()
        DataHandler.keyStore.clear()
        SensorUtils.isActivityShow = false
        DebounceUtil.isDebounceFinished = true
    }
}
