/*
 * Gson model that maps the JSON "data" object into resource, a map of string keys to string
 * values, tagged by id.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

import java.util.HashMap

internal data class UpdatedResourcesDto(
    @SerializedName("id")
    val id: String,
    @SerializedName("data")
    val resource: HashMap<String, String>
)
