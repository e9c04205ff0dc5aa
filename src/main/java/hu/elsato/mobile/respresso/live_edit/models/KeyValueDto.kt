/*
 * Holds two nullable CharSequence lists, serialized under the JSON keys "values" and "keys".
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class KeyValueDto(
    @SerializedName("values")
    val values : List<CharSequence>?,
    @SerializedName("keys")
    val keys : List<CharSequence>?,
)
