/*
 * Message with an "id" string plus an untyped list; the list is serialized as "data".
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class RequestBodyDto (
    @SerializedName("id")
    val id : String,
    @SerializedName("data")
    val data : List<Any>,
)
