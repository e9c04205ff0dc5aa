/*
 * Forwards action bar title and subtitle to whichever listener is set.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.support.v7.app.ActionBar

class ActionbarReadyManager : DataReadyManager() {

    var dataReady: ((ActionBar?, String?, String?) -> Unit)? = null
    var onDataReady: ActionbarDataReady? = null

    /**
     * Both listeners are read once; if both are set, only the dataReady lambda runs, and false
     * means neither was set.
     */
    override fun notify(view: ActionBar?, title: String?, subtitle: String?): Boolean{

        val callback = dataReady
        val listener = onDataReady
        return if(callback != null){
            callback(view, title, subtitle)
            true
        }else if(listener != null){
            listener.onDataReady(view, title, subtitle)
            true
        }else
            false
    }
}
