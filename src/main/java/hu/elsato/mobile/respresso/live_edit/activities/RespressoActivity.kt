/*
 * Hosts the live edit settings screen, which has two switches: one opens or closes the shared
 * Connection, and the other pairs the frontend by QR code. The QR switch needs an open connection.
 * It then checks the camera permission, launches QrCodeActivity for a result and sends the scanned
 * text with a device description through Connection. Turning off the connection switch, or the QR
 * switch while paired, closes the whole connection and clears both switches. Closing the screen
 * first sends the visible view filter if the frontend link is alive.
 */
package hu.elsato.mobile.respresso.live_edit.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.SwitchCompat

import hu.elsato.mobile.respresso.live_edit.R
import hu.elsato.mobile.respresso.live_edit.Respresso
import hu.elsato.mobile.respresso.live_edit.RespressoWebSocketListener
import hu.elsato.mobile.respresso.live_edit.connection.Connection
import hu.elsato.mobile.respresso.live_edit.utils.SensorUtils
import hu.elsato.mobile.respresso.live_edit.utils.VisibleViews

open class RespressoActivity : AppCompatActivity() {

    /**
     * Main-looper handler that ActivityWebSocketListener posts its UI work through.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Bound to this activity, so connection events update this screen's views.
     */
    private val websocketListener: RespressoWebSocketListener = ActivityWebSocketListener(this)

    override fun attachBaseContext(newBase: Context) {
        // The base context of the activity is whatever Respresso.wrapContext returns, so every
        // resource lookup here goes through that wrapper.
        super.attachBaseContext(Respresso.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_respresso)
        init()
    }

    private fun init() {
        findViewById<AppCompatButton>(R.id.close).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.error).text = ""
            // Before leaving, the visible element ids and values are refreshed and sent as the
            // frontend filter, but only when the frontend link is open.
            if (Connection.connectionFrontendIsAlive) {
                VisibleViews.updateVisibleElements(this)
                Connection.sendFrontendFilter(VisibleViews.visibleElements.ids, VisibleViews.visibleElements.values)
            }
            finish()
        }
        // Switch states are restored before any listener is attached, so setting them here neither
        // reopens the connection nor starts a scan.
        if (Connection.connectionIsAlive) {
            findViewById<SwitchCompat>(R.id.connect).isChecked = true
        }
        if (Connection.connectionFrontendIsAlive) {
            findViewById<SwitchCompat>(R.id.qr_code).isChecked = true
        }
        findViewById<SwitchCompat>(R.id.connect).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<AppCompatTextView>(R.id.error).text = ""
            // Opens only when nothing is alive, so checking the switch while connected does
            // nothing more.
            if (isChecked && !Connection.connectionIsAlive) {
                Connection.open(this, websocketListener)
            } else if (!isChecked) {
                closeConnection()
            }
        }
        // QR pairing is allowed only on an open connection, and checking it otherwise snaps the
        // switch back off. Unchecking it while paired closes the whole connection, not just the
        // frontend link; unchecked before pairing succeeds, it leaves the connection open.
        findViewById<SwitchCompat>(R.id.qr_code).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && Connection.connectionIsAlive) {
                requestPermission()
            } else if (!isChecked && Connection.connectionFrontendIsAlive) {
                closeConnection()
            } else {
                buttonView.isChecked = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful scan with text is sent. Any other outcome for this request code, whether
        // cancelled or without text, turns the QR switch back off.
        if (requestCode == qrRequestCode && resultCode == RESULT_OK) {
            if (data?.getStringExtra(QrCodeActivity.resultKey) != null) {
                data.getStringExtra(QrCodeActivity.resultKey)?.let {
                    // Device description, e.g. "Maker Model (Android 9, API 28)"
                    Connection.sendQRCode(
                        data.getStringExtra(QrCodeActivity.resourceKey),
                        it,
                        Build.MANUFACTURER + " " + Build.MODEL + " (" +
                                "Android " + Build.VERSION.RELEASE + ", API " + Build.VERSION.SDK_INT + ")"
                    )
                }
            } else {
                findViewById<SwitchCompat>(R.id.qr_code).isChecked = false
            }
        } else if (requestCode == qrRequestCode && resultCode != RESULT_OK) {
            findViewById<SwitchCompat>(R.id.qr_code).isChecked = false
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // requestPermission asks for CAMERA alone, so the first entry is its result.
            MY_PERMISSIONS_REQUEST_CAMERA -> if (grantResults.isEmpty()) {
                // An interrupted request delivers no results and counts as cancelled
                findViewById<SwitchCompat>(R.id.qr_code).isChecked = false
            } else if (grantResults.first() == PackageManager.PERMISSION_DENIED) {
                // On denial, OK asks again and loops back through this callback, while Cancel
                // gives up and unchecks the switch.
                AlertDialog.Builder(this)
                    .setTitle(R.string.permission_title)
                    .setMessage(R.string.permission_content)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestPermission()
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        findViewById<SwitchCompat>(R.id.qr_code).isChecked = false
                    }
                    .show()
            } else {
                startQrActivityWithResult()
            }
        }
    }

    private fun requestPermission() {
        // If the permission is already granted, the scan starts at once. Otherwise it starts later
        // from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                MY_PERMISSIONS_REQUEST_CAMERA
            )
        } else {
            startQrActivityWithResult()
        }
    }

    private fun startQrActivityWithResult() {
        startActivityForResult(Intent(this, QrCodeActivity::class.java), qrRequestCode)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tells SensorUtils the screen is no longer shown.
        SensorUtils.isActivityShow = false
        if (!isFinishing) {
            finish()
        }
    }

    private fun closeConnection() {
        // Connection.close runs only if either link is alive, and both switches are unchecked
        // either way. Unchecking a switch that was on fires its listener, which calls this method
        // again. Setting an already unchecked switch fires nothing, so the repeat stops there.
        if (Connection.connectionIsAlive || Connection.connectionFrontendIsAlive) {
            Connection.close()
        }
        findViewById<SwitchCompat>(R.id.connect).isChecked = false
        findViewById<SwitchCompat>(R.id.qr_code).isChecked = false
    }

    companion object {
        /**
         * Each code ties a result callback to the request started in this activity.
         */
        private const val qrRequestCode = 62537
        private const val MY_PERMISSIONS_REQUEST_CAMERA = 9874
    }
}
