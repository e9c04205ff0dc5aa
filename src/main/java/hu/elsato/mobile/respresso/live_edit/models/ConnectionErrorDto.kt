/*
 * Gson-mapped error: the JSON "id" lands in resourceCategory and "data" in message.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class ConnectionErrorDto(
    @SerializedName("id")
    val resourceCategory : String,
    @SerializedName("data")
    val message : String,
)
