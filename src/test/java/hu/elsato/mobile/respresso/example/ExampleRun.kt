/*
 * Runs the example app under Robolectric and prints what its screen shows (see README). With the
 * live-edit stand-in running it also connects and prints the screen whenever the server's strings
 * change it; given -Dpairing.code, it pairs as a scan of that code would and watches for a minute.
 */
package hu.elsato.mobile.respresso.example

import android.Manifest
import android.os.Looper
import android.support.v7.widget.SwitchCompat
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import hu.elsato.mobile.respresso.live_edit.R as Library
import hu.elsato.mobile.respresso.live_edit.activities.QrCodeActivity
import hu.elsato.mobile.respresso.live_edit.activities.RespressoActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Asserts nothing and only prints, so it passes whatever the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        println("== the example screen shows ==\n${activity.shows()}")
        // Without the trust store file, the run ends after the first print, with a hint.
        if (!File(System.getProperty("javax.net.ssl.trustStore")).exists()) return println("(start the live-edit stand-in for a live round trip)")

        val screen = Robolectric.buildActivity(RespressoActivity::class.java).setup().get()
        // Checking the switch starts the connection, as a tap would, and watch then gives it five
        // seconds.
        screen.findViewById<SwitchCompat>(Library.id.connect).isChecked = true
        watch(activity, screen, 5)
        // Without -Dpairing.code, the run ends after the five-second watch.
        val code = System.getProperty("pairing.code") ?: return
        // Granted first, so checking the QR switch starts the scanner instead of asking for the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<SwitchCompat>(Library.id.qr_code).isChecked = true
        // Robolectric only records the started scanner, so its intent is replayed into a real
        // QrCodeActivity.
        val intent = shadowOf(screen).nextStartedActivityForResult.intent
        val scanner = Robolectric.buildActivity(QrCodeActivity::class.java, intent).setup().get()
        // Feeds the code in as though the camera had decoded a QR code.
        scanner.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        // Delivers the scanner's result to the live-edit screen by hand, and the screen then pairs
        // with it.
        shadowOf(screen).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        watch(activity, screen, 60)
    }

    private fun watch(activity: ExampleActivity, screen: RespressoActivity, seconds: Int) {
        var shown = activity.shows()
        // Runs seconds * 10 rounds of about 100 ms each, so 5 seconds gives 50 rounds.
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idle()
            // Adds the live-edit screen's error, when there is one, so a failure also counts as a
            // change.
            val now = activity.shows() + screen.findViewById<TextView>(Library.id.error).text.let { if (it.isEmpty()) "" else "\nerror: $it" }
            // Prints only when something changed, so a quiet screen prints nothing.
            if (now != shown) println("== now it shows ==\n$now").also { shown = now }
            Thread.sleep(100)
        }
    }
}
