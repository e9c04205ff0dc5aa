/*
 * Gson-mapped connect settings: project token, localization language, version and version token.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class ConnectResource(
    @SerializedName("projectToken")
    val projectToken: String,
    @SerializedName("localizationLang")
    val localizationLanguage: String,
    @SerializedName("version")
    val version: String,
    @SerializedName("versionToken")
    val versionToken: String
)
