package pellevan.saykit.util.gson.type_adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import pellevan.saykit.util.gson.type.IntBoolean

/**
 * Reads an integer flag, where 0 is false and any other number true, and writes 1 or 0. JSON null
 * stays null.
 */
internal class IntBooleanTypeAdapter : TypeAdapter<IntBoolean>() {
    override fun read(reader: JsonReader): IntBoolean? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return if (reader.nextInt() != 0) IntBoolean.True else IntBoolean.False
    }

    override fun write(writer: JsonWriter, value: IntBoolean?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(if (value.value) 1 else 0)
    }
}
