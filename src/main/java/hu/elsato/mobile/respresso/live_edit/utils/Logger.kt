/*
 * Declares the logging calls implementations provide for message text at several levels.
 */
package hu.elsato.mobile.respresso.live_edit.utils

interface Logger {
    fun w(categories : List<String>)
    fun log(message : String)
    fun advanced(message: String)
    fun developer(message: String)
}
