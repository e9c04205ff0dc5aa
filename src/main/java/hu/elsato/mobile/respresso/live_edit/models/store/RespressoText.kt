/*
 * Open holder of nullable text plus an optional, untyped TAG.
 */
package hu.elsato.mobile.respresso.live_edit.models.store

open class RespressoText(var text: String?, var TAG: Any? = null)
