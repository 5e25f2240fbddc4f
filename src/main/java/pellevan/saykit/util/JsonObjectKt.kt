/*
 * Adders that write a property to a Gson JsonObject only when a value is present, so absent values
 * add no key instead of a JSON null.
 */
package pellevan.saykit.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun JsonObject.putProperty(property: String, value: Float?) {
    if (value != null) addProperty(property, value)
}

internal fun JsonObject.putProperty(property: String, value: String?) {
    if (value != null) addProperty(property, value)
}

internal fun JsonObject.putProperty(property: String, value: List<String>?) {
    // Null and empty lists are both skipped; listOf("a", "b") becomes the array ["a","b"].
    if (!value.isNullOrEmpty()) {
        add(property, JsonArray().also { array ->
            value.forEach(array::add)
        })
    }
}
