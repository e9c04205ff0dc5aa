/*
 * Open holder of a string resource id plus an optional, untyped TAG.
 */
package hu.elsato.mobile.respresso.live_edit.models.store

open class RespressoStrings(val id: Int, var TAG: Any? = null)
