/*
 * Turns a server address into a wss URL and appends the live-update socket path.
 */
package hu.elsato.mobile.respresso.live_edit.utils

object ConnectionUtils {
    fun getServerAddress(value: String): String {
        var host = when {
            value.contains("https://") -> value.replaceFirst("https", "wss")
            value.contains("http://") -> value.replaceFirst("http", "wss")
            else -> "wss://$value"
        }
        host += "/ws/liveupdate/update/v1"
        return host
    }
}
