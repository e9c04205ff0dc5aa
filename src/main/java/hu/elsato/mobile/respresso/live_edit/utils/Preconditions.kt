/*
 * Returns the reference unchanged, or throws NullPointerException carrying the message's string
 * when it is null.
 * Looks up this view's IdStore in DataHandler.map; null when no entry exists.
 */
package hu.elsato.mobile.respresso.live_edit.utils

import android.view.View
import hu.elsato.mobile.respresso.live_edit.handlers.DataHandler

internal object Preconditions {

    fun <T> checkNotNull(reference: T?, errorMessage: Any): T =
        reference ?: throw NullPointerException(errorMessage.toString())
}

fun View.getIdStore() = DataHandler.map[this]
