/*
 * Plain holder of two optional lists of character sequences, ids and values, both null by default.
 */
package hu.elsato.mobile.respresso.live_edit.models

import java.util.ArrayList

data class VisibleElements(
    val ids: ArrayList<CharSequence>? = null,
    val values: ArrayList<CharSequence>? = null
)
