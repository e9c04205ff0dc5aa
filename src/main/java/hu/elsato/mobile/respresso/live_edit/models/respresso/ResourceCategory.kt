/*
 * Gson model of one resource category: its name, its token, and a nested ResourceVersion object
 * read from "version".
 */
package hu.elsato.mobile.respresso.live_edit.models.respresso

import com.google.gson.annotations.SerializedName

internal data class ResourceCategory(
    @SerializedName("name")
    val name: String,

    @SerializedName("version")
    val version: ResourceVersion,

    @SerializedName("token")
    val token: String
)
