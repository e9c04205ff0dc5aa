/*
 * Plain class whose private "id" and ResourceIdentificationDto "data" have no getters, so only
 * Gson serialization reads them.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

class FrontendConnectDto(
    @SerializedName("id")
    private val id : String,
    @SerializedName("data")
    private val data : ResourceIdentificationDto,
)
