/*
 * What the tests share: the example app, its activity, waiting for the main looper, and putting
 * back the library's process-wide state after each test.
 */
package hu.elsato.mobile.respresso.live_edit

import android.os.Looper
import android.support.v7.widget.SwitchCompat
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import hu.elsato.mobile.respresso.example.ExampleActivity
import hu.elsato.mobile.respresso.example.ExampleApp
import hu.elsato.mobile.respresso.live_edit.activities.RespressoActivity
import hu.elsato.mobile.respresso.live_edit.connection.Connection
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.utils.DebounceUtil
import hu.elsato.mobile.respresso.live_edit.utils.SensorUtils
import hu.elsato.mobile.respresso.stub.LiveEditServer
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
abstract class LiveEditCase {
    val app get() = RuntimeEnvironment.getApplication() as ExampleApp

    fun example(): ActivityController<ExampleActivity> = Robolectric.buildActivity(ExampleActivity::class.java).setup()

    var server: LiveEditServer? = null
    private val trustStore = File(System.getProperty("javax.net.ssl.trustStore"))

    @Before
    fun trustTheStandIn() = LiveEditServer.writeTrustStore(trustStore)

    /** The stand-in on the lock file's port, serving the example project or the given one. */
    fun startServer(project: String = File("stubs/example-project.json").readText()): LiveEditServer {
        val file = File.createTempFile("project", ".json").apply { writeText(project) }
        return LiveEditServer(file, 47319, trustStore).start().also { server = it }
    }

    fun screen(): RespressoActivity = Robolectric.buildActivity(RespressoActivity::class.java).setup().get()

    fun RespressoActivity.switch(id: Int): SwitchCompat = findViewById(id)

    fun RespressoActivity.error() = findViewById<TextView>(R.id.error).text.toString()

    /** Each error the screen shows from now on; after a server error, the socket's close may show its own. */
    fun RespressoActivity.errorsShown() = mutableListOf<String>().also { errors ->
        findViewById<TextView>(R.id.error).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) { if (text.isNotEmpty()) errors += text.toString() }
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) = Unit
        })
    }

    fun lastToast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.text).text.toString()

    /** The example screen and the live-edit screen, connected to the stand-in and synced. */
    fun connect(): Pair<ExampleActivity, RespressoActivity> {
        val example = example().get()
        val screen = screen()
        screen.switch(R.id.connect).isChecked = true
        waitUntil("synced") { example.shows().startsWith("title: Welcome, live") }
        return example to screen
    }

    fun pair() {
        Connection.sendQRCode("localization", server!!.pairingCode, "test device")
        waitUntil("paired") { Connection.connectionFrontendIsAlive }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the looper and any layout passes settle. */
    fun settle() = repeat(10) { idle(); Thread.sleep(20) }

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
        server?.shutdown()
        Connection.close()
        settle() // lets the sockets' last callbacks land in this test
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
