/*
 * Gson payload that sends the scanned code as "token" and the name as "deviceName".
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class ResourceIdentificationDto(
    @SerializedName("token")
    val qrCode: String,
    @SerializedName("deviceName")
    val name: String
)
