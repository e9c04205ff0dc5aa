/*
 * Callback contract receiving a view with its text, hint and error.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import android.view.View

interface ViewDataReady {

    fun onDataReady(view: View?, text: String?, hint: String?, error: String?)
}
