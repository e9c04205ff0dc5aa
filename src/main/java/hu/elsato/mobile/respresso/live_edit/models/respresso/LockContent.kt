/*
 * Gson model of a lock document that names the server, the project token, the resource categories
 * and a log level. Gson maps the JSON "logLvl" value onto a RespressoLogger.LogLevel constant.
 */
package hu.elsato.mobile.respresso.live_edit.models.respresso

import com.google.gson.annotations.SerializedName

import hu.elsato.mobile.respresso.live_edit.utils.RespressoLogger

internal data class LockContent(
    @SerializedName("server")
    val server: String,

    @SerializedName("projectToken")
    val projectToken: String,

    @SerializedName("categories")
    val categories: List<ResourceCategory>,

    @SerializedName("logLvl")
    val logLevel: RespressoLogger.LogLevel
)
