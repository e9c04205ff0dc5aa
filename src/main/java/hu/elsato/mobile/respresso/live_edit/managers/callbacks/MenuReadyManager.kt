/*
 * Forwards a menu item's title to the menuItemReady lambda or, if that is null, the MenuDataReady
 * interface.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.view.MenuItem

class MenuReadyManager : DataReadyManager() {

    var menuItemReady: ((MenuItem?, String?) -> Unit)? = null
    var onDataReady: MenuDataReady? = null

    /**
     * Returns false only when neither listener is set; both set means only the lambda is called.
     */
    override fun notify(menuItem: MenuItem?, title: String?): Boolean {
        val callback = menuItemReady
        val listener = onDataReady
        return if (callback != null) {
            callback(menuItem, title)
            true
        } else if (listener != null) {
            listener.onDataReady(menuItem, title)
            true
        } else
            false
    }
}
