/*
 * Forwards toolbar title and subtitle to one listener, the lambda taking precedence over the
 * ToolbarDataReady interface.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.support.v7.widget.Toolbar

class ToolbarReadyManager : DataReadyManager() {

    var dataReady: ((Toolbar?, String?, String?) -> Unit)? = null
    var onDataReady: ToolbarDataReady? = null

    /**
     * Properties are read into locals once, so each call uses one consistent pair; the result is
     * true when a listener was called.
     */
    override fun notify(view: Toolbar?, title: String?, subtitle: String?): Boolean {
        val callback = dataReady
        val listener = onDataReady
        return when {
            callback != null -> {
                callback(view, title, subtitle)
                true
            }
            listener != null -> {
                listener.onDataReady(view, title, subtitle)
                true
            }
            else -> false
        }
    }
}
