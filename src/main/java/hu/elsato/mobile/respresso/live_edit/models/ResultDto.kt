/*
 * Gson wrapper that reads a single string from the JSON "result" field.
 */
package hu.elsato.mobile.respresso.live_edit.models

import com.google.gson.annotations.SerializedName

data class ResultDto(@SerializedName("result") val result: String)
