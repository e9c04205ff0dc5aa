/*
 * Callback that receives a view's resolved text, hint, error and any custom texts.
 */
package hu.elsato.mobile.respresso.live_edit.managers

import android.view.View

import hu.elsato.mobile.respresso.live_edit.models.store.RespressoText

interface OnDataReady {
    fun onDataReady(view: View?, text: String?, hint: String?, error: String?, custom: List<RespressoText>)
}
