/*
 * Callback contract receiving an action bar with its title and subtitle.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.support.v7.app.ActionBar

interface ActionbarDataReady {

    fun onDataReady(view: ActionBar?, title: String?, subTitle: String?)
}
