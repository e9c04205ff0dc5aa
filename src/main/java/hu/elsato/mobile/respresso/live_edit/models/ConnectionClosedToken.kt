/*
 * Holds one private "webClientToken" string, which Gson reads and fills by field reflection.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class ConnectionClosedToken(
    @SerializedName("webClientToken")
    private val webClientToken : String
)
