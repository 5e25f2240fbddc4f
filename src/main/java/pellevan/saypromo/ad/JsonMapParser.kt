package pellevan.saypromo.ad

import com.google.gson.JsonParser

class JsonMapParser {
    // Parses a JSON object into a map of string values; returns null if parsing fails.
    fun parseStringMap(json: String): Map<String, String?>? = runCatching {
        // LinkedHashMap keeps keys in the order the JSON object lists them.
        val map = LinkedHashMap<String, String?>()
        for ((key, value) in JsonParser.parseString(json).asJsonObject.entrySet()) {
            // A JSON null stays a null value under its key. A nested object or array has no string
            // form, so it throws and the whole map becomes null.
            map[key] = if (value.isJsonNull) null else value.asString
        }
        map
    }.getOrNull()
}
