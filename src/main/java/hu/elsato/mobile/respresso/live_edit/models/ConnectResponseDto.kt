/*
 * Gson-mapped reply pairing an "id" string with a ResultDto under "data".
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class ConnectResponseDto(
    @SerializedName("id")
    val id : String,
    @SerializedName("data")
    val data : ResultDto,
)
