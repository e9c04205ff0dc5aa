/*
 * Callback contract receiving one resolved string, possibly null.
 */
package hu.elsato.mobile.respresso.live_edit.managers.callbacks

interface DataReadyText {

    fun onDataReady(text: String?)
}
