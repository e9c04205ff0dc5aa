/*
 * Gson model that holds the id read from the JSON "version" object of a ResourceCategory.
 */
package hu.elsato.mobile.respresso.live_edit.models.respresso

import com.google.gson.annotations.SerializedName

internal data class ResourceVersion(
    @SerializedName("id")
    val id: String
)
