/*
 * Message carrying a KeyValueDto as "data"; "id" defaults to "localization", so callers pass only
 * data.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class FrontendFilterLocalization(
    @SerializedName("data")
    private var data: KeyValueDto,
    @SerializedName("id")
    private val id: String = "localization"
)
