/*
 * Parses one Flash with a separate plain Gson, and if parsing throws it returns a default Flash,
 * so one bad element does not fail the whole document.
 */
package com.selrodor.live.utils.mapper

import com.selrodor.live.model.lightshow.Flash
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FlashDeserializer : JsonDeserializer<Flash> {

    /**
     * This Gson has no adapters registered, so it parses Flash by reflection and does not call
     * back into this deserializer.
     */
    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Flash {
        return try {
            gson.fromJson(json, Flash::class.java)
        } catch (ignored: Exception) {
            // Falls back to a default flash when the element can't be parsed
            Flash()
        }

    }
}
