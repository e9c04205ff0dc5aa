/*
 * Walks the QR pairing path of the live-edit screen. The QR switch asks for the camera and starts
 * QrCodeActivity for a result. The scanned code then goes back to the screen, which sends it to
 * the server to pair with the web editor. The tests cover a good code, a closed connection, a
 * denied camera, and a cancelled or wrong scan. Each test checks which of the two switches stays
 * on and whether the connection survives.
 */
package hu.elsato.mobile.respresso.live_edit

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.app.AlertDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import hu.elsato.mobile.respresso.live_edit.activities.QrCodeActivity
import hu.elsato.mobile.respresso.live_edit.activities.RespressoActivity
import hu.elsato.mobile.respresso.live_edit.connection.Connection
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PairingTest : LiveEditCase() {

    /** Checks the QR switch with the camera allowed and returns the scanner's intent. */
    private fun RespressoActivity.startScan(): Intent {
        // Granted first, so checking the switch starts the scanner instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        switch(R.id.qr_code).isChecked = true
        // Robolectric only records the started activity, so the intent is taken from the shadow.
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /** Runs the scanner on a decoded code, as its camera preview would, and hands back its answer. */
    private fun RespressoActivity.scan(intent: Intent, code: String) {
        val scanner = Robolectric.buildActivity(QrCodeActivity::class.java, intent).setup().get()
        val view = scanner.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        // Reads the scanner view's private result handler by reflection, so a decoded result can
        // be fed in without a camera.
        val handler = ZXingScannerView::class.java.getDeclaredField("mResultHandler").apply { isAccessible = true }.get(view)
        (handler as ZXingScannerView.ResultHandler).handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        // The scanner finishes as soon as it has a result.
        assertTrue(scanner.isFinishing)
        // The scanner's result code and data are delivered to the screen by hand, since
        // Robolectric does not return them itself.
        shadowOf(this).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    @Test
    fun scannedCodePairsWithTheWebEditorAndEditsArrive() {
        startServer()
        val (example, screen) = connect()
        val intent = screen.startScan()
        assertEquals(QrCodeActivity::class.java.name, intent.component!!.className)
        screen.scan(intent, server!!.pairingCode)
        waitUntil("paired") { Connection.connectionFrontendIsAlive }
        // The pairing message carries the localization category, the scanned token and a device
        // name.
        assertTrue(server!!.received.any { it.contains(""""id":"frontendConnect","data":[{"id":"localization","data":{"token":"${server!!.pairingCode}","deviceName":"""") })
        // After pairing, a filter with an empty key list goes out.
        waitUntil("empty filter") { server!!.received.last().contains(""""keys":[]""") }
        assertTrue(screen.switch(R.id.qr_code).isChecked)

        server!!.command("edit home.title Edited in the web editor")
        waitUntil("edit arrived") { example.shows().startsWith("title: Edited in the web editor") }
    }

    @Test
    fun qrSwitchNeedsAnOpenConnection() {
        val screen = screen()
        // With no open connection, the switch springs back and no scanner is started.
        screen.switch(R.id.qr_code).isChecked = true
        assertFalse(screen.switch(R.id.qr_code).isChecked)
        assertEquals(null, shadowOf(screen).nextStartedActivityForResult)
    }

    @Test
    fun deniedCameraAsksAgainOnOkAndUnchecksOnCancel() {
        startServer()
        val (_, screen) = connect()
        screen.switch(R.id.qr_code).isChecked = true
        // The switch asks for the camera permission and nothing else.
        val request = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // A denial opens a dialog, and OK asks again, which shows up as a new request object.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertNotSame(request, shadowOf(screen).lastRequestedPermission)

        // A second denial answered with Cancel unchecks the QR switch but leaves the connection
        // up.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(screen.switch(R.id.qr_code).isChecked)
        assertTrue(screen.switch(R.id.connect).isChecked && Connection.connectionIsAlive)

        screen.switch(R.id.qr_code).isChecked = true
        // Empty permission and result arrays, as when the request is interrupted, also uncheck the
        // switch.
        screen.onRequestPermissionsResult(request.requestCode, arrayOf(), intArrayOf())
        assertFalse(screen.switch(R.id.qr_code).isChecked)
    }

    @Test
    fun cancelledScanAndWrongCodeUncheckOnlyTheQrSwitch() {
        startServer()
        val (_, screen) = connect()
        // A cancelled scan unchecks the QR switch.
        shadowOf(screen).receiveResult(screen.startScan(), Activity.RESULT_CANCELED, null)
        assertFalse(screen.switch(R.id.qr_code).isChecked)

        // The server does not know this code, so it sends an error back and only the pairing is
        // dropped.
        screen.scan(screen.startScan(), "000000")
        waitUntil("refused") { screen.error().isNotEmpty() }
        assertEquals("wrong pairing code", screen.error())
        assertFalse(screen.switch(R.id.qr_code).isChecked || Connection.connectionFrontendIsAlive)
        assertTrue(screen.switch(R.id.connect).isChecked && Connection.connectionIsAlive)
    }
}
