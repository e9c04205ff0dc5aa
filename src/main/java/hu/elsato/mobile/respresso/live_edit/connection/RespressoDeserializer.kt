/*
 * Turns a Gson element into a DataContainer by checking, in order, that "id" exists and is a
 * primitive, then that "data" exists and is an array. The first failed check throws
 * RespressoException with reason UNRECOGNIZABLE_OBJECT_DECLARATION. A null input skips the field
 * checks and fails at the final empty-id check.
 */
package hu.elsato.mobile.respresso.live_edit.connection

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import hu.elsato.mobile.respresso.live_edit.exception.RespressoException

import java.lang.reflect.Type

class RespressoDeserializer : JsonDeserializer<DataContainer> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DataContainer {

        val jsonObject = json?.asJsonObject

        // These == false tests only fire for a present object; with a null jsonObject the safe
        // call yields null, which is not false, so the check is passed over.
        if (jsonObject?.has("id") == false) {
            throw RespressoException(
                RespressoException.Reason.UNRECOGNIZABLE_OBJECT_DECLARATION,
                "id field is missing from server response"
            )
        }
        if (jsonObject?.get("id")?.isJsonPrimitive == false) {
            throw RespressoException(
                RespressoException.Reason.UNRECOGNIZABLE_OBJECT_DECLARATION,
                "id field isn't primitive"
            )
        }

        // asString also turns a numeric id into text, so an id of 42 becomes "42".
        val id: String? = jsonObject?.get("id")?.asString

        if (jsonObject?.has("data") == false) {
            throw RespressoException(
                RespressoException.Reason.UNRECOGNIZABLE_OBJECT_DECLARATION,
                "data field is missing from server response"
            )
        }
        if (jsonObject?.get("data")?.isJsonArray == false) {
            throw RespressoException(
                RespressoException.Reason.UNRECOGNIZABLE_OBJECT_DECLARATION,
                "data field isn't json object"
            )
        }

        val data: JsonArray? = jsonObject?.get("data")?.asJsonArray

        // Catches both a null input and an empty id, since an empty id still passes the primitive
        // check above.
        if (id.isNullOrEmpty()) throw RespressoException(
            RespressoException.Reason.UNRECOGNIZABLE_OBJECT_DECLARATION,
            "id is null or empty"
        )
        if (data == null || data.isJsonNull) throw RespressoException(
            RespressoException.Reason.UNRECOGNIZABLE_OBJECT_DECLARATION,
            "data is null"
        )
        return DataContainer(id, data)
    }

    /**
     * Returns the "message" primitive as text, "Unknown error" when it is absent or not a
     * primitive, and null for a null object.
     */
    private fun parseMessage(data: JsonObject?): String? {
        if (data?.has("message") == false) {
            return "Unknown error"
        }

        if (data?.get("message")?.isJsonPrimitive == false) {
            return "Unknown error"
        }
        return data?.get("message")?.asString
    }
}
