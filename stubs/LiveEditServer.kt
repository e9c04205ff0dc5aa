/*
 * Stand-in for the live-edit server, which can't be had here: a small working server for one
 * project, read from a JSON file (project token, version, version token, strings per language
 * under their original keys). It listens on 127.0.0.1 only, at the path that Channel builds, over
 * TLS with a self-signed certificate for 127.0.0.1 and localhost that it makes at start, and writes
 * a PKCS12 trust store holding that certificate (password "stand-in") for its clients to name
 * through javax.net.ssl.trustStore. Every message both ways is the envelope {"id", "data": [...]}.
 * It answers connect, sync, frontendFilter and frontendConnect; what a translator does in the web
 * editor arrives as lines on standard input (see command). It prints what it receives and sends.
 *
 * Run: main(project file, port, trust store file), as the README shows.
 */
package hu.elsato.mobile.respresso.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList

class LiveEditServer(projectFile: File, private val port: Int, private val trustStore: File) {

    class Project(
        val projectToken: String,
        val version: String,
        val versionToken: String,
        val strings: MutableMap<String, MutableMap<String, String>>
    )

    private val gson = Gson()
    private val project = gson.fromJson(projectFile.readText(), Project::class.java)
    private lateinit var server: MockWebServer
    private val clients = CopyOnWriteArrayList<Client>()

    /** The code that the web editor shows as a QR code for pairing. */
    val pairingCode = (100000 + SecureRandom().nextInt(900000)).toString()

    /** Every message received, in order. */
    val received = CopyOnWriteArrayList<String>()

    fun start(): LiveEditServer {
        writeTrustStore(trustStore)
        server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (request.path == PATH) MockResponse().withWebSocketUpgrade(Client())
                else MockResponse().setResponseCode(404)
        })
        server.start(InetAddress.getByName("127.0.0.1"), port)
        println("live-edit stand-in at wss://127.0.0.1:$port$PATH, pairing code $pairingCode")
        return this
    }

    fun shutdown() {
        server.shutdown()
    }

    /**
     * The web editor's side: `edit KEY VALUE` (valueChanged to paired clients), `publish KEY VALUE`
     * (stored for each client's language, newLocalization), `close-frontend` (frontendConnectionClosed
     * to paired clients, which are unpaired) and `error TEXT` (error to every client).
     */
    fun command(line: String) {
        val words = line.trim().split(" ", limit = 3)
        when (words[0]) {
            "edit" -> clients.filter { it.paired }.forEach { it.send("valueChanged", mapOf(words[1] to words[2])) }
            "publish" -> clients.filter { it.language != null }.forEach {
                project.strings.getValue(it.language!!)[words[1]] = words[2]
                it.send("newLocalization", mapOf(words[1] to words[2]))
            }
            "close-frontend" -> clients.filter { it.paired }.forEach {
                it.paired = false
                it.send("frontendConnectionClosed", mapOf("webClientToken" to "web-editor"))
            }
            "error" -> clients.forEach { it.send("error", words.drop(1).joinToString(" ")) }
            else -> println("unknown command: $line (edit KEY VALUE, publish KEY VALUE, close-frontend, error TEXT)")
        }
    }

    private inner class Client : WebSocketListener() {
        lateinit var socket: WebSocket
        var language: String? = null
        var paired = false

        override fun onOpen(webSocket: WebSocket, response: Response) {
            socket = webSocket
            clients += this
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            println("<-- $text")
            received += text
            val message = JsonParser.parseString(text).asJsonObject
            val item = message.getAsJsonArray("data")[0].asJsonObject
            when (message["id"].asString) {
                "connect" -> connect(item.getAsJsonObject("data"))
                "sync" -> language?.let { sync() } ?: send("error", "sync before connect")
                "frontendFilter" -> item.getAsJsonObject("data").let { println("filter: keys ${it["keys"]}, values ${it["values"]}") }
                "frontendConnect" -> pair(item.getAsJsonObject("data"))
            }
        }

        private fun connect(data: JsonObject) {
            val token = data["projectToken"].asString
            val language = data["localizationLang"].asString
            when {
                token != project.projectToken -> send("error", "unknown project token $token")
                language !in project.strings -> send("error", "unknown language $language")
                else -> {
                    this.language = language
                    sync()
                }
            }
        }

        private fun sync() = send("syncResponse", project.strings.getValue(language!!))

        private fun pair(data: JsonObject) {
            if (data["token"].asString == pairingCode) {
                paired = true
                println("paired with ${data["deviceName"].asString}")
                send("frontendConnectResponse", mapOf("result" to "OK"))
            } else {
                send("frontendConnectResponse", mapOf("result" to "wrong pairing code"))
            }
        }

        fun send(id: String, data: Any) {
            val text = gson.toJson(mapOf("id" to id, "data" to listOf(mapOf("id" to "localization", "data" to data))))
            println("--> $text")
            socket.send(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            clients -= this
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            println("client lost: $t")
            clients -= this
        }
    }

    companion object {
        const val PATH = "/ws/liveupdate/update/v1"
        private val certificate by lazy {
            HeldCertificate.Builder().commonName("live-edit stand-in")
                .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()
        }

        /** Writes the trust store that holds this process's certificate; do so before any TLS use. */
        fun writeTrustStore(file: File) {
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("stand-in", certificate.certificate())
            file.outputStream().use { store.store(it, "stand-in".toCharArray()) }
        }
    }
}

fun main(args: Array<String>) {
    val server = LiveEditServer(File(args[0]), args[1].toInt(), File(args[2])).start()
    generateSequence(::readLine).forEach(server::command)
    server.shutdown()
}
