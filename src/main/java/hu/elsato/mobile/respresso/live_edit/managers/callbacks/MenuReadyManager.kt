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
        val comp = menuItemReady
        val ret = onDataReady
        return if (comp != null) {
            comp(menuItem, title)
            true
        } else if (ret != null) {
            ret.onDataReady(menuItem, title)
            true
        } else
            false
    }
}
