/*
 * Drives the example app and the live-edit screen against a LiveEditServer. It checks what the
 * connect switch sends, how the server's strings reach the screen, memory and SharedPreferences,
 * and how refusals and errors clear the switches. Each test starts its own server when it needs
 * one and relies on LiveEditCase's connect, pair and waitUntil. These helpers idle the main looper
 * while the socket works elsewhere. LiveEditCase's @After resets the shared Connection and
 * DataHandler state between tests. malformedEnvelopesAreRefused needs no server and checks the
 * envelope deserializer and lock-file reading directly.
 */
package hu.elsato.mobile.respresso.live_edit

import android.hardware.Sensor
import android.hardware.SensorManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.view.menu.MenuBuilder
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatEditText
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.ice.restring.Restring
import com.ice.restring.RestringReader
import hu.elsato.mobile.respresso.example.R as Example
import hu.elsato.mobile.respresso.live_edit.activities.RespressoActivity
import hu.elsato.mobile.respresso.live_edit.connection.Connection
import hu.elsato.mobile.respresso.live_edit.connection.DataContainer
import hu.elsato.mobile.respresso.live_edit.connection.RespressoDeserializer
import hu.elsato.mobile.respresso.live_edit.exception.RespressoException
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.managers.ResourceManager
import hu.elsato.mobile.respresso.live_edit.models.respresso.LockContent
import hu.elsato.mobile.respresso.live_edit.utils.SensorUtils
import hu.elsato.mobile.respresso.live_edit.restring.RespressoStringRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

class ConnectionTest : LiveEditCase() {
    /**
     * A getter, so each use reads RestringReader.currentLanguage anew.
     */
    private val language get() = RestringReader.currentLanguage

    @Test
    fun connectSendsTheLockFileAndStoresTheServersStrings() {
        startServer()
        val (example, screen) = connect()
        // The first message the server got carries the lock file's project token, language,
        // version and version token.
        assertTrue(server!!.received[0].contains(""""projectToken":"example-project","localizationLang":"en-US","version":"3","versionToken":"v3-token""""))
        assertEquals(app.getString(R.string.live_update_connected), lastToast())
        // All three of ExampleActivity's bindings show the server's strings instead of the bundled
        // ones.
        assertEquals("title: Welcome, live\naction bar: Example, live\ngreeting: Hello, live", example.shows())
        // A new repository reads only SharedPreferences, so this shows the synced strings were
        // persisted and not just held in memory.
        assertEquals("Your name, live", RespressoStringRepository(app).getString(language, "home_hint"))

        // Turning the connection off also unchecks the QR switch.
        screen.switch(R.id.connect).isChecked = false
        assertFalse(Connection.connectionIsAlive)
        assertFalse(screen.switch(R.id.qr_code).isChecked)
    }

    @Test
    fun refusedConnectionClearsTheSwitchesAndShowsTheFailure() {
        val screen = screen()
        screen.switch(R.id.connect).isChecked = true
        // No server was started, so the connect fails and the screen shows an error naming the
        // address it tried.
        waitUntil("failed") { screen.error().isNotEmpty() }
        assertTrue(screen.error(), screen.error().contains("127.0.0.1"))
        assertFalse(screen.switch(R.id.connect).isChecked)
        assertEquals(app.getString(R.string.live_update_error), lastToast())

        // Clears the first screen's error, then lets a second screen fail. The first screen must
        // stay clear, so a failure reaches only the screen that started it.
        screen.findViewById<TextView>(R.id.error).text = ""
        val next = screen()
        next.switch(R.id.connect).isChecked = true
        waitUntil("failed again") { next.error().isNotEmpty() }
        settle()
        assertEquals("", screen.error())
    }

    @Test
    fun serverErrorShowsItsLinesAndClearsTheSwitches() {
        startServer()
        val (_, screen) = connect()
        val errors = screen.errorsShown()
        // Makes the server report an error for the localization category.
        server!!.command("error Project is locked")
        waitUntil("error shown") { errors.isNotEmpty() }
        // The line is the category, a colon and the message, then a newline. first() is used
        // because the socket's close may add its own error afterward.
        assertEquals("localization : Project is locked\n", errors.first())
        assertFalse(screen.switch(R.id.connect).isChecked || Connection.connectionIsAlive)
    }

    @Test
    fun unknownProjectTokenIsRefused() {
        // The served project has a different token, so the token in the app's lock file is unknown
        // to the server.
        startServer(File("stubs/example-project.json").readText().replace("\"example-project\"", "\"other\""))
        val screen = screen()
        val errors = screen.errorsShown()
        screen.switch(R.id.connect).isChecked = true
        waitUntil("refused") { errors.isNotEmpty() }
        assertEquals("localization : unknown project token example-project\n", errors.first())
        assertFalse(screen.switch(R.id.connect).isChecked)
    }

    @Test
    fun pushedUpdatesReachEachBoundElementByItsUpdateMode() {
        startServer()
        val (example, _) = connect()
        pair()
        val content = example.findViewById<ViewGroup>(Example.id.content)
        val notified = mutableListOf<String?>()
        val notifyView = TextView(example).also { content.addView(it) }
        // In notify mode the view keeps its text, and dataReady receives each new text instead.
        Respresso.with(example).text(Example.string.home_title).withNotifyUpdate().into(notifyView).dataReady = { _, text, _, _ -> notified += text }
        val skipView = TextView(example).also { content.addView(it) }
        // In noUpdate mode dataReady is never called, so nothing starting with "skipped" may
        // appear in notified.
        Respresso.with(example).text(Example.string.home_title).noUpdate().into(skipView).dataReady = { _, text, _, _ -> notified += "skipped $text" }
        // The inner edit text gets R.id.text, which is where the text binding is read back from
        // below.
        val input = TextInputLayout(example).also { it.addView(AppCompatEditText(example).apply { id = R.id.text }); content.addView(it) }
        Respresso.with(example).text(Example.string.home_title).hint(Example.string.home_hint).error(Example.string.greeting).withAutoUpdate().into(input as android.view.View)
        val toolbar = Toolbar(example)
        Respresso.with(example).title(Example.string.home_title).withAutoUpdate().into(toolbar)
        // A detached item from a MenuBuilder, so no activity menu is needed.
        val item = MenuBuilder(example).add("placeholder")
        Respresso.with(example).title(Example.string.home_title).withNotifyUpdate().into(item).menuItemReady = { _, title -> notified += "menu $title" }
        content.requestLayout()
        settle()

        // The dotted key is checked as unknown_key in the repository and gets no value there. The
        // wait is for the two notify entries that still hold "Welcome, live".
        server!!.command("edit unknown.key Nobody")
        waitUntil("first edit") { notified.size == 2 }
        assertNull(RestringReader.repository.getString(language, "unknown_key"))
        settle()
        // An edit changes what is shown but not SharedPreferences, which still hold the synced
        // value.
        server!!.command("edit home.title Edited")
        waitUntil("edited") { example.shows().startsWith("title: Edited") }
        assertEquals("Welcome, live", RespressoStringRepository(app).getString(language, "home_title"))
        assertEquals(listOf("Welcome, live", "Welcome, live"), listOf(notifyView.text.toString(), skipView.text.toString()))
        // Each notify binding gets the edit once more, and the noUpdate binding never shows up.
        assertEquals(listOf("Welcome, live", "menu Welcome, live", "Edited", "menu Edited"), notified)
        // Notify mode leaves the menu item's own title alone, while the auto-updated toolbar takes
        // the edit.
        assertEquals("Welcome, live", item.title)
        assertEquals("Edited", toolbar.title)
        // Auto mode updates the text. The hint and error keep their values because only home.title
        // was edited.
        assertEquals(listOf("Edited", "Your name, live", "Hello, live"), listOf(input.findViewById<TextView>(R.id.text).text, input.hint, input.error).map { it.toString() })

        settle()
        // Unlike edit, publish is persisted, as the new repository below shows.
        server!!.command("publish greeting Hi again")
        waitUntil("published") { example.shows().endsWith("greeting: Hi again") }
        assertEquals("Hi again", RespressoStringRepository(app).getString(language, "greeting"))

        // Only the frontend side closes here, and a toast says so.
        server!!.command("close-frontend")
        waitUntil("frontend closed") { !Connection.connectionFrontendIsAlive }
        assertEquals("Live connection closed", lastToast())
    }

    @Test
    fun syncSendsTheStoredVersionTokenAndGetsTheStringsAgain() {
        startServer()
        connect()
        // Makes the in-memory value stale without persisting it, so only the resync can restore
        // it.
        Restring.setString(language, "home_title", "stale", false)
        Connection.sendSync()
        waitUntil("synced again") { RestringReader.repository.getString(language, "home_title") == "Welcome, live" }
        // The sync message carries the version token from the lock file, per category.
        assertTrue(server!!.received.last().contains(""""id":"sync","data":[{"id":"localization","versionToken":"v3-token"}]"""))
    }

    @Test
    fun visibleKeysGoOutAfterLayoutAndScrollUntilDestroyed() {
        startServer()
        val (example, _) = connect()
        pair()
        val recycler = RecyclerView(example).apply { layoutManager = LinearLayoutManager(example) }
        example.findViewById<ViewGroup>(Example.id.content).addView(recycler)
        // All frontendFilter messages received so far, counted again on each call.
        fun filters() = server!!.received.filter { it.contains("frontendFilter") }
        fun sent(what: String, action: () -> Unit) {
            val before = filters().size
            // Pauses before acting, so the message counted next is caused by the action itself.
            Thread.sleep(250)
            action()
            waitUntil(what) { filters().size > before }
            // Keys go out in their dotted server form, in the order the example screen binds them.
            assertTrue(filters().last().contains(""""keys":["home.title","home.hint","app.title"]"""))
        }
        sent("filter after a layout pass") { recycler.requestLayout() }
        sent("filter after a scroll") { recycler.smoothScrollBy(0, 50) }

        // After destroy, the title view's bindings are gone, and neither scrolling nor a layout
        // pass sends another filter.
        Respresso.destroy(example)
        assertFalse(DataHandler.map.containsKey(example.findViewById(Example.id.title)))
        val before = filters().size
        Thread.sleep(250)
        recycler.smoothScrollBy(0, -50)
        recycler.requestLayout()
        settle()
        assertEquals(before, filters().size)
    }

    @Test
    fun shakeOpensTheLiveEditScreen() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        val controller = example()
        val example = controller.get()
        // Sends ten readings of 20 on the x axis, 50 ms apart, because sensor timestamps are in
        // nanoseconds.
        fun shake(from: Long) = repeat(10) { sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(20f, 0f, 0f)).setTimestamp(from + it * 50_000_000L).build()) }
        shake(0)
        assertEquals(RespressoActivity::class.java.name, shadowOf(example).nextStartedActivity.component!!.className)

        // Cleared by hand, so that only the destroyed activity explains why the second shake opens
        // nothing.
        SensorUtils.isActivityShow = false
        controller.destroy()
        shake(1_000_000_000L)
        assertNull(shadowOf(example).nextStartedActivity)
    }

    @Test
    fun closeButtonClearsTheErrorSendsTheFilterAndFinishes() {
        startServer()
        val (_, screen) = connect()
        pair()
        // Gives the pairing's own filter time to go out first, so the last message checked comes
        // from the close.
        Thread.sleep(250)
        screen.findViewById<TextView>(R.id.error).text = "old error"
        screen.findViewById<android.view.View>(R.id.close).performClick()
        assertEquals("", screen.error())
        assertTrue(screen.isFinishing)
        // Closing sends a filter with an empty values list and the bound keys.
        waitUntil("filter sent") { server!!.received.last().contains(""""id":"frontendFilter","data":[{"data":{"values":[],"keys":["home.title","home.hint","app.title"]}""") }
    }

    @Test
    fun malformedEnvelopesAreRefused() {
        val gson = GsonBuilder().registerTypeAdapter(DataContainer::class.java, RespressoDeserializer()).create()
        // In order, these have no id, an object id, no data, object data and an empty id.
        listOf("""{"data":[]}""", """{"id":{},"data":[]}""", """{"id":"x"}""", """{"id":"x","data":{}}""", """{"id":"","data":[]}""").forEach {
            try {
                gson.fromJson(it, DataContainer::class.java)
                fail(it)
            } catch (e: RespressoException) {
                assertEquals(RespressoException.Reason.UNRECOGNIZABLE_OBJECT_DECLARATION, e.reason)
            }
        }
        // A numeric id is accepted and read as its text.
        assertEquals("42", gson.fromJson("""{"id":42,"data":[]}""", DataContainer::class.java).id)

        try {
            // A lock file with no localization category cannot be read.
            ResourceManager.getLocalization(gson.fromJson("""{"categories":[]}""", LockContent::class.java))
            fail("no localization category")
        } catch (e: RespressoException) {
            assertEquals("Unable to read respresso lock file's content", e.localizedMessage)
        }
    }
}
