/*
 * Gson-mapped message pairing an "id" string with a ConnectionClosedToken under "data".
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class ConnectionClosed(
    @SerializedName("id")
    val id : String,
    @SerializedName("data")
    val data : ConnectionClosedToken,
)
