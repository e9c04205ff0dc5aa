/*
 * Logs to standard output with a "Respresso: " prefix, gated by the shared logLevel: log always
 * prints, advanced prints at ADVANCED or above, and developer and w print only at DEVELOPER.
 */
package hu.elsato.mobile.respresso.live_edit.utils

object RespressoLogger: Logger {
    override fun w(categories: List<String>) {
        developer("WARNING: Using mutable version for ${categories.joinToString()}")
    }

    override fun log(message: String) {
        println("Respresso: $message")
    }

    var logLevel: LogLevel = LogLevel.BASIC

    enum class LogLevel {
        BASIC,
        ADVANCED,
        DEVELOPER
    }

    override fun advanced(message: String) {
        // Comparison follows enum declaration order, so BASIC < ADVANCED < DEVELOPER.
        if (this.logLevel < LogLevel.ADVANCED) {
            return
        }
        println("Respresso: $message")
    }

    override fun developer(message: String) {
        if (this.logLevel != LogLevel.DEVELOPER) {
            return
        }
        println("Respresso: $message")
    }
}
