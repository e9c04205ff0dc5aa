/*
 * Keeps one live-editing websocket session and turns its incoming messages into localization
 * updates and UI refreshes. `init` reads the lock file, sets the server address and log level, and
 * registers the internal listener. `open` then opens the channel through a `WebsocketListener`
 * that feeds each text message to `serverResponse`, which dispatches on the message id. The
 * handlers write into `ResourceManager` and post `LayoutUtils.update` through `handler`, while the
 * two public flags and `listeners` are shared by every path. Call `init` before `open`, otherwise
 * the connect message sent on open throws because `lockContent` is still null.
 */
package hu.elsato.mobile.respresso.live_edit.connection

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.ice.restring.RestringReader
import hu.elsato.mobile.respresso.live_edit.RespressoWebSocketListener
import hu.elsato.mobile.respresso.live_edit.exception.RespressoException
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler
import hu.elsato.mobile.respresso.live_edit.managers.ResourceManager
import hu.elsato.mobile.respresso.live_edit.models.ConnectDto
import hu.elsato.mobile.respresso.live_edit.models.ConnectResource
import hu.elsato.mobile.respresso.live_edit.models.ConnectResponseDto
import hu.elsato.mobile.respresso.live_edit.models.ConnectionClosed
import hu.elsato.mobile.respresso.live_edit.models.ConnectionErrorDto
import hu.elsato.mobile.respresso.live_edit.models.FrontendConnectDto
import hu.elsato.mobile.respresso.live_edit.models.FrontendFilterLocalization
import hu.elsato.mobile.respresso.live_edit.models.KeyValueDto
import hu.elsato.mobile.respresso.live_edit.models.RequestBodyDto
import hu.elsato.mobile.respresso.live_edit.models.ResourceIdentificationDto
import hu.elsato.mobile.respresso.live_edit.models.SyncDto
import hu.elsato.mobile.respresso.live_edit.models.UpdatedResourcesDto
import hu.elsato.mobile.respresso.live_edit.models.respresso.LockContent
import hu.elsato.mobile.respresso.live_edit.utils.DebounceUtil
import hu.elsato.mobile.respresso.live_edit.utils.FileUtils
import hu.elsato.mobile.respresso.live_edit.utils.LayoutUtils
import hu.elsato.mobile.respresso.live_edit.utils.RespressoLogger
import hu.elsato.mobile.respresso.live_edit.utils.RespressoToast
import okhttp3.Response
import okhttp3.WebSocket

object Connection {

    /**
     * Set true right after the connect message is sent and again on each newLocalization; cleared
     * by `close` and by the socket's onClosed.
     */
    var connectionIsAlive = false

    /**
     * Set true by an OK frontendConnectResponse or any valueChanged message; cleared by `close`,
     * onClosed and frontendConnectionClosed.
     */
    var connectionFrontendIsAlive = false


    /**
     * Single channel instance; `open`, `close` and every send go through it.
     */
    private var channel: Channel = Channel()

    /**
     * The custom adapter for `DataContainer` makes its `data` come out as the `JsonArray` that
     * every handler below parses again into its own DTO array.
     */
    private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(DataContainer::class.java, RespressoDeserializer())
            .create()

    /**
     * Null until `init` runs; `prepareSocketData` refuses to build the connect message without it.
     */
    private var lockContent: LockContent? = null

    /**
     * `init` adds `socketListener` and each `open` replaces the listener of the previous `open`
     * with its caller's, so only the latest screen is held and gets the events.
     */
    private val listeners = ArrayList<RespressoWebSocketListener>()

    /**
     * A no-argument `Handler` binds to the Looper of the thread that first initialises this
     * object; layout updates and toasts run there.
     */
    private val handler = Handler()

    /**
     * Started after each frontend filter send, while the gate in `sendFrontendFilter` asks the
     * `DebounceUtil` class rather than this instance.
     */
    private val debounceUtil = DebounceUtil()

    private val socketListener = object : RespressoWebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            RespressoLogger.advanced("Channel opened")

            // The connect handshake goes out as soon as the socket opens; a null `lockContent`
            // makes `prepareSocketData` throw inside this callback.
            sendResourcesStatusData(
                    prepareSocketData(
                            lockContent
                    )
            )
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            // Reset both flags however the socket closed, so they never claim a live session after
            // closing.
            connectionIsAlive = false
            connectionFrontendIsAlive = false
        }
    }

    /**
     * Every message is one JSON envelope; each id check is independent, unknown ids are ignored,
     * and syncError and error share the same handler. Handlers run on the socket's callback
     * thread, which is why UI work inside them is posted to `handler`.
     */
    private var serverResponse = { response: String, activity: Activity? ->
        RespressoLogger.log("Localization update arrived")
        RespressoLogger.developer("<--- Received response ${Channel.server}, body: $response")

        val dataContainer = gson.fromJson(
                response,
                DataContainer::class.java
        )

        if (dataContainer.id == "syncResponse") {
            getSyncResponse(
                    dataContainer.data,
                    activity
            )
        }

        if (dataContainer.id == "newLocalization") {
            getNewValue(
                    dataContainer.data,
                    activity
            )
        }

        if (dataContainer.id == "frontendConnectResponse") {
            getFrontendConnectResponse(
                    dataContainer.data
            )
        }

        if (dataContainer.id == "valueChanged") {
            getFrontendFilterResponse(
                    dataContainer.data,
                    activity
            )
        }
        if (dataContainer.id == "frontendConnectionClosed") {
            frontendConnectionClosed(
                    dataContainer.data,
                    activity
            )
        }
        if (dataContainer.id == "syncError") {
            error(
                    dataContainer.data
            )
        }
        if (dataContainer.id == "error") {
            error(
                    dataContainer.data
            )
        }
    }

    /**
     * Must run before `open`; it registers `socketListener` first so it precedes any caller
     * listener in `listeners`.
     */
    fun init(context: Context) {
        listeners.add(socketListener)

        lockContent = getLockFileContent(context)

        // The default server on `Channel` is overridden only when the lock file names one.
        lockContent?.server?.let { Channel.server = it }

        // Matching is case-insensitive: a lock value of "advanced" becomes "ADVANCED" and selects
        // that level, and any other or missing value leaves the current level untouched.
        if (lockContent?.logLevel?.toString()?.toUpperCase() == "ADVANCED") {
            RespressoLogger.logLevel = RespressoLogger.LogLevel.ADVANCED
        } else if (lockContent?.logLevel?.toString()
                        ?.toUpperCase() == "DEVELOPER"
        ) {
            RespressoLogger.logLevel = RespressoLogger.LogLevel.DEVELOPER
        }
    }

    /**
     * Parses the whole lock file into `LockContent`.
     */
    private fun getLockFileContent(context: Context): LockContent {
        return gson.fromJson(
                FileUtils.readLockFile(
                        context
                ), LockContent::class.java
        )
    }


    /**
     * Accepts a null activity; it is passed through to the handlers, where layout updates and
     * toasts then get null.
     */
    fun open(
            activity: Activity?,
            listener: RespressoWebSocketListener
    ) {

        listeners.retainAll { it === socketListener }
        listeners.add(listener)

        channel.open(
                WebsocketListener(
                        activity,
                        serverResponse,
                        listeners
                )
        )
    }

    /**
     * Returns null and does nothing when no socket exists; otherwise closes it and notifies every
     * listener with code 0, returning one `Unit` per listener.
     */
    fun close(): List<Unit>? {
        return channel.webSocket?.run {
            channel.close()

            connectionIsAlive = false
            connectionFrontendIsAlive = false

            listeners.map { it.onClosed(this, 0, "User closed the connection") }
        }
    }

    /**
     * The alive flag is set as soon as the message is queued, without waiting for any server
     * reply.
     */
    private fun sendResourcesStatusData(connectDto: ConnectDto) {
        channel.send(gson.toJson(RequestBodyDto("connect", listOf(connectDto))))
        connectionIsAlive = true
    }

    /**
     * Returns null and sends nothing when there is no stored localization or it has no token.
     */
    fun sendSync(): Unit? {
        return ResourceManager.localization?.token?.let {
            channel.send(
                    gson.toJson(RequestBodyDto("sync", listOf(SyncDto("localization", it))))
            )
        }
    }


    /**
     * Sends a frontendConnect request for one asset; the answer comes back as
     * frontendConnectResponse.
     */
    fun sendQRCode(
            asset: String,
            qrcode: String,
            name: String
    ) {
        channel.send(gson.toJson(
                RequestBodyDto(
                        "frontendConnect",
                        listOf(
                                FrontendConnectDto(
                                        asset,
                                        ResourceIdentificationDto(qrcode, name)
                                )
                        )
                )
        ))
    }

    /**
     * Calls arriving before the debounce finishes are dropped, not queued. Null lists are passed
     * into the DTO as they are.
     */
    fun sendFrontendFilter(visibleViews: List<CharSequence>?, visibleValues: List<CharSequence>?) {
        if (!DebounceUtil.isDebounceFinished) return

        val filterResource = FrontendFilterLocalization(
                KeyValueDto(visibleValues, visibleViews)
        )
        channel.send(gson.toJson(RequestBodyDto("frontendFilter", listOf(filterResource))))
        debounceUtil.start()
    }

    /**
     * Only entries with id "localization" are used: they are merged persistently for the current
     * language, loaded into `DataHandler`'s key store, and then the layout is refreshed on the
     * handler thread.
     */
    internal fun getSyncResponse(data: JsonArray, activity: Activity?) {
        val liveChanges = gson.fromJson(
                data,
                Array<UpdatedResourcesDto>::class.java
        )

        liveChanges.forEach { changes ->
            if (changes.id == "localization") {
                ResourceManager.updateLocalization(
                        language = RestringReader.currentLanguage,
                        newStrings = changes.resource,
                        persist = true
                )
                DataHandler.initKeyStore(
                        changes.resource,
                        activity?.resources,
                        activity?.packageName
                )


                RespressoLogger.advanced("Whole strings are updated  persistently")
                handler.post {
                    LayoutUtils.update(
                            activity
                    )
                }
            }
        }
    }

    /**
     * Same persistent merge as `getSyncResponse` but without rebuilding the key store; it also
     * marks the connection alive.
     */
    internal fun getNewValue(data: JsonArray, activity: Activity?) {
        val liveChanges = gson.fromJson(
                data,
                Array<UpdatedResourcesDto>::class.java
        )

        liveChanges.forEach { changes ->
            if (changes.id == "localization") {
                ResourceManager.updateLocalization(
                        language = RestringReader.currentLanguage,
                        newStrings = changes.resource,
                        persist = true
                )

                RespressoLogger.advanced("Whole strings are updated persistently")

                connectionIsAlive = true

                handler.post {
                    LayoutUtils.update(
                            activity
                    )
                }
            }
        }
    }


    /**
     * Only the localization entry matters; an OK result marks the front-end connected, and any
     * other result text is reported to every listener as an error.
     */
    internal fun getFrontendConnectResponse(data: JsonArray) {
        val result = gson.fromJson(
                data,
                Array<ConnectResponseDto>::class.java
        )
        result.forEach { response ->
            if (response.id == "localization") {
                if (response.data.result == "OK") {
                    RespressoLogger.advanced("Connected to front-end")

                    connectionFrontendIsAlive = true
                    // Sends an empty filter right after connecting, subject to the same debounce
                    // as any other filter send.
                    sendFrontendFilter(listOf(), listOf())
                } else {
                    listeners.forEach { listener ->
                        listener.onError(
                                response.data.result,
                                "frontendConnectResponse"
                        )
                    }
                }
            }
        }
    }

    /**
     * Unlike the sync and newLocalization paths, these values are merged into memory only through
     * `mergeLocalization`, and the layout is refreshed.
     */
    internal fun getFrontendFilterResponse(data: JsonArray, activity: Activity?) {
        val liveChanges = gson.fromJson(data, Array<UpdatedResourcesDto>::class.java)

        liveChanges.forEach { changes ->
            if (changes.id == "localization") {
                ResourceManager.mergeLocalization(changes.resource)

                RespressoLogger.advanced("Visible strings are updated in memory")
                connectionFrontendIsAlive = true

                handler.post {
                    LayoutUtils.update(
                            activity
                    )
                }
            }
        }
    }

    /**
     * Clears the front-end flag and shows a toast on the handler thread; only the localization
     * entry is acted on.
     */
    internal fun frontendConnectionClosed(data: JsonArray, activity: Activity?) {
        val liveChanges = gson.fromJson(data, Array<ConnectionClosed>::class.java)

        liveChanges.forEach { changes ->
            if (changes.id == "localization") {
                connectionFrontendIsAlive = false

                handler.post { RespressoToast.makeErrorText(activity, "Live connection closed").show() }
            }
        }
    }

    /**
     * Joins all entries into one message, one "category : message" line each ending in a newline,
     * so two entries give two lines and an empty array gives an empty string.
     */
    internal fun error(data: JsonArray) {
        val errors = gson.fromJson(data, Array<ConnectionErrorDto>::class.java)

        var message = ""

        errors.forEach {
            message += "${it.resourceCategory} : ${it.message}\n"
        }

        listeners.forEach {
            it.onError(message)
        }
    }


    /**
     * Throws `RespressoException` when the lock file was unreadable. The language tag swaps
     * underscores for hyphens, so "en_US" is sent as "en-US", and the version id and token come
     * from the localization stored for this lock content.
     */
    private fun prepareSocketData(lockContent: LockContent?): ConnectDto {
        return if (lockContent == null) {
            throw RespressoException(
                    RespressoException.Reason.LOCK_FILE_CANNOT_READ,
                    "Unable to read respresso lock file's content"
            )
        } else {
            val localization = ResourceManager.getLocalization(lockContent)

            ConnectDto(
                    "localization",
                    ConnectResource(
                            lockContent.projectToken,
                            // It migth be a problem for frontend localization if that localization heppened to be with `_`
                            RestringReader.currentLanguage.replace("_", "-"),
                            localization.version.id,
                            localization.token
                    )
            )
        }
    }

}
