package hu.elsato.mobile.respresso.live_edit

import android.hardware.Sensor
import android.hardware.SensorManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.view.menu.MenuBuilder
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatTextView
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.ice.restring.RestringReader
import hu.elsato.mobile.respresso.example.R as Example
import hu.elsato.mobile.respresso.live_edit.activities.RespressoActivity
import hu.elsato.mobile.respresso.live_edit.connection.Connection
import hu.elsato.mobile.respresso.live_edit.connection.DataContainer
import hu.elsato.mobile.respresso.live_edit.connection.RespressoDeserializer
import hu.elsato.mobile.respresso.live_edit.exception.RespressoException
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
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
    private val language get() = RestringReader.currentLanguage

    @Test
    fun connectSendsTheLockFileAndStoresTheServersStrings() {
        startServer()
        val (example, screen) = connect()
        assertTrue(server!!.received[0].contains(""""projectToken":"example-project","localizationLang":"en-US","version":"3","versionToken":"v3-token""""))
        assertEquals(app.getString(R.string.live_update_connected), lastToast())
        assertEquals("title: Welcome, live\naction bar: Example, live\ngreeting: Hello, live", example.shows())
        assertEquals("Your name, live", RespressoStringRepository(app).getString(language, "home_hint"))

        screen.switch(R.id.connect).isChecked = false
        assertFalse(Connection.connectionIsAlive)
        assertFalse(screen.switch(R.id.qr_code).isChecked)
    }

    @Test
    fun refusedConnectionClearsTheSwitchesAndShowsTheFailure() {
        val screen = screen()
        screen.switch(R.id.connect).isChecked = true
        waitUntil("failed") { screen.error().isNotEmpty() }
        assertTrue(screen.error(), screen.error().contains("127.0.0.1"))
        assertFalse(screen.switch(R.id.connect).isChecked)
        assertEquals(app.getString(R.string.live_update_error), lastToast())
    }

    @Test
    fun serverErrorsShowTheirLinesAndClearTheSwitches() {
        startServer()
        val (_, screen) = connect()
        server!!.command("error Project is locked")
        waitUntil("error shown") { screen.error().isNotEmpty() }
        assertEquals("localization : Project is locked\n", screen.error())
        assertFalse(screen.switch(R.id.connect).isChecked || Connection.connectionIsAlive)

        server!!.shutdown()
        startServer(File("stubs/example-project.json").readText().replace("\"example-project\"", "\"other\""))
        screen.switch(R.id.connect).isChecked = true
        waitUntil("refused") { screen.error().contains("unknown") }
        assertEquals("localization : unknown project token example-project\n", screen.error())
        assertFalse(screen.switch(R.id.connect).isChecked)
    }
}
