/*
 * Forwards a view's text, hint and error to the dataReady lambda or, failing that, the
 * ViewDataReady interface.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.view.View

class ViewReadyManager : DataReadyManager() {

    var dataReady: ((View?, String?, String?, String?) -> Unit)? = null
    var onDataReady: ViewDataReady? = null

    /**
     * view is non-null here though listeners accept null; returns false when neither listener is
     * set.
     */
    override fun notify(view: View, text: String?, hint: String?, error: String?): Boolean {
        val callback = dataReady
        val listener = onDataReady
        return if (callback != null) {
            callback(view, text, hint, error)
            true
        } else if (listener != null) {
            listener.onDataReady(view, text, hint, error)
            true
        } else
            false
    }
}
