package pellevan.saykit.util.gson.type_adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import pellevan.saykit.util.gson.type.SecondsDuration

/**
 * Reads and writes a duration as a number of seconds; a fraction, such as 1.5, is kept. JSON null
 * stays null.
 */
internal class SecondsDurationTypeAdapter : TypeAdapter<SecondsDuration>() {
    override fun read(reader: JsonReader): SecondsDuration? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        return SecondsDuration(reader.nextDouble().toDuration(DurationUnit.SECONDS))
    }

    override fun write(writer: JsonWriter, value: SecondsDuration?) {
        if (value == null) {
            writer.nullValue()
            return
        }
        writer.value(value.value.toDouble(DurationUnit.SECONDS))
    }
}
