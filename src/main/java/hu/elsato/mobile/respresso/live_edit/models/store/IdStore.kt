/*
 * Mutable per-element record of string resource ids, a RespressoStrings array, a DataReadyManager,
 * an Update mode, a locale and untyped varargs, all set by callers after construction.
 */
package hu.elsato.mobile.respresso.live_edit.models.store

import hu.elsato.mobile.respresso.live_edit.managers.callbacks.DataReadyManager
import java.util.Locale

/**
 * Holds the resource ids, locale and update mode of an element.
 */
class IdStore {
    /**
     * Single ids start at -1 until assigned.
     */
    var textId = -1
    var hintId = -1
    var errorId = -1
    var stringId = -1
    var stringsId = arrayOf<RespressoStrings>()
    var titleId = -1
    var subTitleId = -1
    var dataReady: DataReadyManager? = null
    var update = Update.AUTO
    var locale: Locale? = null
    var varargs: Any? = null
}
