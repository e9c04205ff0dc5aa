/*
 * Pairs a message id with the JSON array payload that RespressoDeserializer reads.
 */
package hu.elsato.mobile.respresso.live_edit.connection

import com.google.gson.JsonArray

data class DataContainer(val id: String, val data: JsonArray)
