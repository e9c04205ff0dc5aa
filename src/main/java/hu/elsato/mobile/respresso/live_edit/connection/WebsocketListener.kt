/*
 * Adapts OkHttp socket events: text frames go to the message callback together with the held
 * activity, and binary frames are only logged. Open, closed and failure events are forwarded to
 * every listener in the list. Closed and failure events are posted through a Handler, so this
 * class must be built on a thread with a Looper.
 */
package hu.elsato.mobile.respresso.live_edit.connection

import android.app.Activity
import android.os.Handler

import hu.elsato.mobile.respresso.live_edit.utils.RespressoLogger

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

class WebsocketListener(
  val activity: Activity?,
  val message: (message: String, activity: Activity?) -> Unit,
  val listeners: List<WebSocketListener>
) : WebSocketListener() {

  val handler = Handler()

  /**
   * Unlike the closed and failure events, onOpen is forwarded at once on OkHttp's callback thread.
   */
  override fun onOpen(webSocket: WebSocket, response: Response) {
    listeners.forEach {
      it.onOpen(webSocket, response)
    }
  }

  override fun onMessage(
    webSocket: WebSocket,
    text: String
  ) {
    message(text, activity)
  }

  override fun onMessage(
    webSocket: WebSocket,
    bytes: ByteString
  ) {
    RespressoLogger.log("byteString update arrived")
    RespressoLogger.developer("<--- Received response ${Channel.server}")
  }

  override fun onClosing(
    webSocket: WebSocket,
    code: Int,
    reason: String
  ) {
    RespressoLogger.advanced("Channel closing")
  }


  override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
    handler.post {
      RespressoLogger.advanced("Connection closed: $reason with code: $code")
      listeners.forEach {
        it.onClosed(webSocket, code, reason)
      }
    }
  }

  override fun onFailure(
    webSocket: WebSocket,
    t: Throwable,
    response: Response?
  ) {
    super.onFailure(webSocket, t, response)
    RespressoLogger.developer("Connection failed: ${t.message} \n ${t.localizedMessage}")
    // After a failure the socket is closed with normal code 1000, and only then are the listeners
    // told.
    webSocket.close(1000, "Channel failed")
    handler.post {
      listeners.forEach {
        it.onFailure(webSocket, t, response)
      }
    }
  }
}
