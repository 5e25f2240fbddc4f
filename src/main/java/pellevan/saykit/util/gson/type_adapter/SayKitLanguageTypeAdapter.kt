package pellevan.saykit.util.gson.type_adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import pellevan.saykit.SayKitLanguage

/**
 * Reads and writes a language as its two-letter code, such as "en". An unknown code or JSON null
 * reads as null.
 */
internal class SayKitLanguageTypeAdapter : TypeAdapter<SayKitLanguage>() {
    override fun read(reader: JsonReader): SayKitLanguage? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return SayKitLanguage.create(reader.nextString())
    }

    override fun write(writer: JsonWriter, value: SayKitLanguage?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(value.code)
    }
}
