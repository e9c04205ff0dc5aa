/*
 * Callback contract receiving a menu item and its title.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.view.MenuItem

interface MenuDataReady {

    fun onDataReady(view: MenuItem?, title: String?)
}
