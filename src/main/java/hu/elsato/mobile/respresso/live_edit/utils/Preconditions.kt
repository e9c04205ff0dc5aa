/*
 * Returns the reference unchanged, or throws NullPointerException carrying the message's string
 * when it is null.
 */
package hu.elsato.mobile.respresso.live_edit.utils

internal object Preconditions {

    fun <T> checkNotNull(reference: T?, errorMessage: Any): T =
        reference ?: throw NullPointerException(errorMessage.toString())
}
