/*
 * Reports whether a quiet period has passed since the last start call, using a flag shared by
 * every instance through the companion object.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import java.util.Timer
import java.util.TimerTask

class DebounceUtil(val PERIOD_SEND: Long = 200) {
    private var debounceTimer: Timer? = null

    companion object {
        @Volatile
        var isDebounceFinished = true
    }

    fun start() {
        // The old timer is cancelled before the flag is cleared, so the delay restarts on every
        // call. It turns true only PERIOD_SEND ms after the latest start, once, on a daemon timer.
        stop()
        isDebounceFinished = false
        debounceTimer = Timer(true)
        debounceTimer!!.schedule(object : TimerTask() {
            override fun run() {
                isDebounceFinished = true
            }
        }, PERIOD_SEND)
    }

    private fun stop() {
        if (debounceTimer != null) {
            debounceTimer!!.cancel()
            debounceTimer!!.purge()
        }
        debounceTimer = null
    }
}
