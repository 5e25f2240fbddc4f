package pellevan.shared.util

/** toString() as a property, for numbers and URLs put into query parameters. */
val Any.asString: String get() = toString()

/** The same as asString. */
@JvmName("asStringOf")
fun Any.getAsString(): String = toString()
