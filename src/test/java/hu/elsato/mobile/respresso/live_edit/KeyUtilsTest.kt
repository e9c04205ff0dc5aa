/*
 * Checks how server keys become Android resource names, both one at a time and as map keys. Also
 * checks how a server address becomes the live-update websocket URL.
 */
package hu.elsato.mobile.respresso.live_edit

import hu.elsato.mobile.respresso.live_edit.utils.ConnectionUtils
import hu.elsato.mobile.respresso.live_edit.utils.KeyUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class KeyUtilsTest {

    @Test
    fun keysBecomeAndroidResourceNames() {
        // camelCase splits at capitals. Dots, spaces, dashes and hashes become single underscores,
        // with none at the ends.
        assertEquals("home_title", KeyUtils.createAndroidCompatibleKeys("homeTitle"))
        assertEquals("a_b_c_d", KeyUtils.createAndroidCompatibleKeys(" a.b - c#d "))
        // Accented letters lose their accents.
        assertEquals("arvizturo", KeyUtils.createAndroidCompatibleKeys("árvíztűrő"))
        // A key starting with a digit gets a key_ prefix.
        assertEquals("key_1st_place", KeyUtils.createAndroidCompatibleKeys("1st.place"))
        assertEquals(mapOf("home_title" to "Hi", "key_2" to "Two"), KeyUtils.createAndroidCompatibleKeys(mapOf("home.title" to "Hi", "2" to "Two")))

        val locale = Locale.getDefault()
        // Under a Turkish default locale, lowercasing must still give a plain i, and the finally
        // puts the locale back for later tests.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            assertEquals("item_id", KeyUtils.createAndroidCompatibleKeys("ITEM.ID"))
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun serverAddressesBecomeWebsocketUrls() {
        assertEquals("wss://host.example/ws/liveupdate/update/v1", ConnectionUtils.getServerAddress("https://host.example"))
        assertEquals("wss://host.example:8080/ws/liveupdate/update/v1", ConnectionUtils.getServerAddress("http://host.example:8080"))
        // Any scheme, or none, becomes wss, and a given port is kept.
        assertEquals("wss://127.0.0.1:9/ws/liveupdate/update/v1", ConnectionUtils.getServerAddress("127.0.0.1:9"))
    }
}
