/*
 * Callback contract receiving a toolbar with its title and subtitle.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.support.v7.widget.Toolbar

interface ToolbarDataReady {

    fun onDataReady(view: Toolbar?, title: String?, subTitle: String?)
}
