/*
 * Converts objects to and from JSON strings and Gson JsonElement trees using the Gson instance
 * from ServiceLocator. The public inline reified functions build an anonymous TypeToken subclass
 * so that the full generic type, such as List<Foo>, reaches Gson instead of an erased class. They
 * then hand off to the typed helpers. Those helpers never return null and throw
 * IllegalArgumentException instead.
 */
package pellevan.saykit.unity

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import pellevan.saykit.ServiceLocator
import pellevan.shared.util.trimOrNullIfBlank

internal object JsonUtility {
    private val gson by ServiceLocator.gson

    private fun <T> deserialize(jsonElement: JsonElement, type: Type): T {
        // A null result from Gson, such as from a JSON null literal, becomes an
        // IllegalArgumentException, so callers always get a non-null T.
        return gson.fromJson(jsonElement, type) ?: throw IllegalArgumentException("Failed to deserialize json")
    }

    private fun <T> deserialize(json: String, type: Type): T {
        return gson.fromJson(json, type) ?: throw IllegalArgumentException("Failed to deserialize json")
    }

    fun <T> serializeJsonElement(any: T, type: Type): JsonElement {
        return gson.toJsonTree(any, type)
    }

    fun <T> serializeString(any: T, type: Type): String {
        // The Gson output goes through trimOrNullIfBlank, and a null from that becomes an
        // IllegalArgumentException.
        return gson.toJson(any, type).trimOrNullIfBlank ?: throw IllegalArgumentException("Failed to serialize object")
    }

    inline fun <reified T> FromJson(json: String): T {
        return deserialize<T>(json, object : TypeToken<T>() {}.type)
    }

    inline fun <reified T> ToJson(any: T): String {
        return serializeString(any, object : TypeToken<T>() {}.type)
    }

    inline fun <reified T> fromJsonElement(jsonElement: JsonElement): T {
        return deserialize<T>(jsonElement, object : TypeToken<T>() {}.type)
    }

    inline fun <reified T> toJsonElement(any: T): JsonElement {
        return serializeJsonElement(any, object : TypeToken<T>() {}.type)
    }
}
