/*
 * Callback contract receiving an array of tagged texts, possibly null.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

import hu.elsato.mobile.respresso.live_edit.models.store.RespressoText

interface DataReadyTexts {

    fun onDataReady(texts: Array<RespressoText>?)
}
