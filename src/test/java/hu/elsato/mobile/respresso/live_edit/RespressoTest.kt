/*
 * Tests that Respresso's setup points the channel at the live-edit server, sets the log level,
 * installs RespressoStringRepository as the Restring source and wraps contexts, and that bindings
 * built with Respresso.with(...).into(...) fill views, bars, menu items and listeners. Bound views
 * are kept in DataHandler.map, keyed by view. Bars, menu items and targetless bindings go into
 * DataHandler.customs. The first test calls no init, so it relies on state already set when the
 * test starts. The disabled test must call init before example() builds the activity.
 */
package hu.elsato.mobile.respresso.live_edit

import android.support.v7.view.menu.MenuBuilder
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.ice.restring.Restring
import com.ice.restring.RestringReader
import com.ice.restring.RestringUtil
import hu.elsato.mobile.respresso.example.R
import hu.elsato.mobile.respresso.live_edit.connection.Channel
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.managers.callbacks.DataReadyTexts
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoStrings
import hu.elsato.mobile.respresso.live_edit.models.store.RespressoText
import hu.elsato.mobile.respresso.live_edit.models.store.Update
import hu.elsato.mobile.respresso.live_edit.restring.RespressoStringRepository
import hu.elsato.mobile.respresso.live_edit.utils.RespressoLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

class RespressoTest : LiveEditCase() {

    @Test
    fun initEnabledReadsTheLockFileAndTracksBindings() {
        assertEquals("wss://127.0.0.1:47319/ws/liveupdate/update/v1", Channel.server)
        assertEquals(RespressoLogger.LogLevel.DEVELOPER, RespressoLogger.logLevel)
        assertTrue(RestringReader.repository is RespressoStringRepository)
        // When live edit is enabled, wrapContext hands back a new object; after a disabled init it
        // returns app itself.
        assertNotSame(app, Respresso.wrapContext(app))

        val activity = example().get()
        assertTrue(DataHandler.map.containsKey(activity.findViewById(R.id.title)))
        // single throws if zero or several customs hold an action bar, so a second registration of
        // the bar also fails here.
        assertSame(activity.supportActionBar, DataHandler.customs.single { it.actionBar != null }.actionBar)
    }

    @Test
    fun initDisabledLeavesContextsAndViewsAlone() {
        Respresso.init(app, false)
        assertSame(app, Respresso.wrapContext(app))

        val activity = example().get()
        // Nothing is registered, so every text comes straight from the bundled resources.
        assertEquals("title: Welcome\naction bar: Example\ngreeting: Hello from the bundle", activity.shows())
        assertTrue(DataHandler.map.isEmpty())
        assertTrue(DataHandler.customs.isEmpty())
    }

    @Test
    fun wrappedContextGivesTheLiveValueOfTheCurrentLanguage() {
        Restring.setString(RestringUtil.getCurrentLanguage(), "home_title", "Live welcome", false)
        Restring.setString(RestringUtil.getCurrentLanguage(), "home_hint", "", false)
        // The German value is set for another language, so the current-language greeting stays the
        // bundle text.
        Restring.setString("de_DE", "greeting", "Hallo", false)

        val activity = example().get()
        assertEquals("Live welcome", activity.findViewById<TextView>(R.id.title).text)
        assertEquals("Type your name", activity.getString(R.string.home_hint))
        assertEquals("greeting: Hello from the bundle", activity.shows().lines().last())
    }

    @Test
    fun bindingSetsTextHintAndFormatAndKeepsTheUpdateMode() {
        val activity = example().get()
        val view = TextView(activity)
        // Nothing is applied until into(view). Locale.GERMANY formats 1.5 with a decimal comma,
        // giving "Price: 1,50". The error text uses the same resource and arguments.
        Respresso.with(activity).text(R.string.price).hint(R.string.home_hint).error(R.string.price).withNotifyUpdate().format(Locale.GERMANY, 1.5).into(view)
        assertEquals("Price: 1,50", view.text.toString())
        assertEquals("Type your name", view.hint.toString())
        assertEquals("Price: 1,50", view.error.toString())
        // The update mode is stored on the view's entry in DataHandler.map.
        assertEquals(Update.NOTIFY, DataHandler.map[view]!!.update)

        // The view is the map key, so binding it again replaces its entry. Here the mode becomes
        // NO_UPDATE, and with no locale given the expected text has a decimal point.
        Respresso.with(activity).text(R.string.price).noUpdate().format(1.5).into(view)
        assertEquals("Price: 1.50", view.text.toString())
        assertEquals(Update.NO_UPDATE, DataHandler.map[view]!!.update)
    }

    @Test
    fun barsAndMenuItemsGetTheirTitles() {
        val activity = example().get()
        assertEquals("Example", activity.supportActionBar!!.title)

        val toolbar = Toolbar(activity)
        Respresso.with(activity).title(R.string.home_title).subTitle(R.string.home_hint).withAutoUpdate().into(toolbar)
        assertEquals("Welcome", toolbar.title)
        assertEquals("Type your name", toolbar.subtitle)

        // MenuBuilder.add returns a real MenuItem; the binding overwrites its placeholder title.
        val item = MenuBuilder(activity).add("placeholder")
        Respresso.with(activity).title(R.string.greeting).withAutoUpdate().into(item)
        assertEquals("Hello from the bundle", item.title)
        // Both targets are matched by identity (===), not by equality.
        assertTrue(DataHandler.customs.any { it.toolbar === toolbar } && DataHandler.customs.any { it.menuItem === item })
    }

    @Test
    fun customStringsReachTheListenerThatIsSet() {
        val activity = example().get()
        assertEquals("greeting: Hello from the bundle", activity.shows().lines().last())

        var received: List<Pair<String?, Any?>>? = null
        // into(null) binds no view. The result is read right after the listener is assigned, so
        // delivery has to happen during that assignment.
        Respresso.with(activity)
            .strings(arrayOf(RespressoStrings(R.string.home_title, "title"), RespressoStrings(R.string.greeting, 2)))
            .into(null)
            .onDataReadyTexts = object : DataReadyTexts {
                override fun onDataReady(texts: Array<RespressoText>?) {
                    received = texts!!.map { it.text to it.TAG }
                }
            }
        // Tags keep their type (a String and an Int) and come back in request order.
        assertEquals(listOf("Welcome" to "title", "Hello from the bundle" to 2), received)

        val greetings = mutableListOf<String?>()
        // The single-text callback gets the string on assignment, so the list holds exactly one
        // entry.
        Respresso.with(activity).string(R.string.greeting).into(null).dataReadyText = { greetings += it }
        assertEquals(listOf("Hello from the bundle"), greetings)
        // A binding without a target is marked noElement and is appended last to customs.
        assertTrue(DataHandler.customs.last().noElement)
    }

    @Test
    fun persistedStringsComeBackInANewRepository() {
        val repository = RespressoStringRepository(app)
        // Later calls merge into the language's map rather than replacing it: "a" survives and "b"
        // goes from 2 to 3.
        repository.setStrings("en_US", mapOf("a" to "1", "b" to "2"), true)
        repository.setStrings("en_US", mapOf("b" to "3"), true)
        repository.setStrings("en_US", mapOf("c" to "4"), false)
        assertEquals(mapOf("a" to "1", "b" to "3", "c" to "4"), repository.getStrings("en_US"))

        val reloaded = RespressoStringRepository(app)
        // A fresh repository only sees values stored with true. That gives a=1 and b=3, while "c"
        // was kept in memory only.
        assertEquals(mapOf("a" to "1", "b" to "3"), reloaded.getStrings("en_US"))
        assertNull(reloaded.getString("en_US", "c"))
        // A language that was never stored gives an empty map, not null.
        assertFalse(reloaded.getStrings("de_DE").isNotEmpty())
    }
}
