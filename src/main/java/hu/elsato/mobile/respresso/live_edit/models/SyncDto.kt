/*
 * Gson model that pairs an id with a versionToken string, each read from the JSON key of the same
 * name.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

internal data class SyncDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("versionToken")
    val versionToken: String
)
