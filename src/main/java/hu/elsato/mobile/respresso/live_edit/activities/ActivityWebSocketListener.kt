/*
 * Turns web socket events into feedback on a RespressoActivity screen. An open shows a success
 * toast, and a close with a nonzero code shows its reason. A failure or a server error resets the
 * switches and puts the message in the error text. Every handler except onOpen calls the base
 * listener's version first.
 */
package hu.elsato.mobile.respresso.live_edit.activities

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.widget.Toast

import hu.elsato.mobile.respresso.live_edit.R
import hu.elsato.mobile.respresso.live_edit.RespressoWebSocketListener
import hu.elsato.mobile.respresso.live_edit.utils.RespressoToast

import okhttp3.Response
import okhttp3.WebSocket

// Reflects the live edit connection state in the activity's switches, error text and toasts.
class ActivityWebSocketListener(private val activity: RespressoActivity) : RespressoWebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        // Posted to the activity's main-looper handler, because OkHttp delivers web socket
        // callbacks off the UI thread and views and toasts need it.
        activity.handler.post {
            val toast = Toast(activity)
            toast.duration = Toast.LENGTH_SHORT
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The custom success layout is inflated with no parent and set as the toast view.
            val view = inflater.inflate(R.layout.toast_success, null)
            view.findViewById<AppCompatTextView>(R.id.text).text = activity.getText(R.string.live_update_connected)
            toast.view = view
            toast.show()
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        // Code 0 ends quietly, while any other code shows the reason as a success toast.
        if (code == 0) return
        RespressoToast.makeSuccessText(activity, reason).show()
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        activity.findViewById<SwitchCompat>(R.id.connect).isChecked = false
        activity.findViewById<SwitchCompat>(R.id.qr_code).isChecked = false
        RespressoToast.makeErrorText(activity, activity.getText(R.string.live_update_error)).show()
        activity.findViewById<AppCompatTextView>(R.id.error).text = t.localizedMessage
    }

    override fun onError(message: String, id: String) {
        super.onError(message, id)
        activity.handler.post {
            // A failed frontend connect response leaves the connection switch on and only unchecks
            // QR pairing. Other errors reset both switches.
            if (id != "frontendConnectResponse") {
                activity.findViewById<SwitchCompat>(R.id.connect).isChecked = false
            }
            activity.findViewById<SwitchCompat>(R.id.qr_code).isChecked = false
            activity.findViewById<AppCompatTextView>(R.id.error).text = message
            RespressoToast.makeErrorText(activity, activity.getText(R.string.live_update_sync_error)).show()
        }
    }
}
