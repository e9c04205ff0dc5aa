/*
 * Mutable holder that pairs an optional action bar, toolbar or menu item with an IdStore; every
 * field starts null or false.
 */
package hu.elsato.mobile.respresso.live_edit.models.store

import android.support.v7.app.ActionBar
import android.support.v7.widget.Toolbar
import android.view.MenuItem

/**
 * Holds references to custom elements (action bar, toolbar, menu item) and their ids.
 */
class CustomElementStore {
    var actionBar: ActionBar? = null
    var toolbar: Toolbar? = null
    var menuItem: MenuItem? = null
    /**
     * Starts false and is only changed by callers.
     */
    var noElement: Boolean = false
    var idStore: IdStore? = null
}
