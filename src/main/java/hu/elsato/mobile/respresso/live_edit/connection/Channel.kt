/*
 * Opens one OkHttp WebSocket to the live-edit server and sends text frames over it. The address
 * lives in companion state, is rewritten to a WebSocket URL when set, and is read by each open.
 * Send and close do nothing until open has run.
 */
package hu.elsato.mobile.respresso.live_edit.connection

import hu.elsato.mobile.respresso.live_edit.utils.ConnectionUtils
import hu.elsato.mobile.respresso.live_edit.utils.RespressoLogger
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class Channel {

    lateinit var client: OkHttpClient
    var webSocket: WebSocket? = null
    companion object {
        var server: String = "wss://liveedit.example/ws/liveupdate/update/v1"
            internal set(value) {
                field = if(value.contains("staging-host.example")) "ws://staging-ws.example:30080/update/v1" else ConnectionUtils.getServerAddress(value)
            }
    }

    private fun init() {
        client = OkHttpClient.Builder()
            .pingInterval(50, TimeUnit.SECONDS)
            .readTimeout(50, TimeUnit.SECONDS)
            .writeTimeout(50, TimeUnit.SECONDS)
            .connectTimeout(50, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    fun open(listener: WebSocketListener) {
        init()

        val request = Request.Builder()
            .url(server)
            .build()

        webSocket = client.newWebSocket(request, listener)

        // Lets the client's threads end once the socket is finished
        client.dispatcher().executorService().shutdown()
    }

    /**
     * Returns null if open never ran; otherwise returns OkHttp's answer to a normal-closure (1000)
     * request.
     */
    fun close(): Boolean? {
        return webSocket?.close(1000, "Goodbye!")
    }

    fun send(request: String){
        webSocket?.send(request)
        RespressoLogger.developer("---> Sending request $server, body: $request")
    }
}
