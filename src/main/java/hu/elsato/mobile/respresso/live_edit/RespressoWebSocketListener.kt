/*
 * A WebSocketListener that also hears the errors the live-edit server reports, with the id of the
 * message that carried them.
 */
package hu.elsato.mobile.respresso.live_edit

import hu.elsato.mobile.respresso.live_edit.utils.RespressoLogger

import okhttp3.WebSocketListener

open class RespressoWebSocketListener : WebSocketListener() {

    open fun onError(message: String, id: String = "error") {
        RespressoLogger.advanced("Server error ($id): $message")
    }
}
