package pellevan.saykit.util

/**
 * Remote config switches are Ints: 0 is false, anything else true.
 */
internal val Int.asBoolean: Boolean
    get() = this != 0

/** The same as asBoolean. */
@JvmName("asBooleanOf")
internal fun Int.getAsBoolean(): Boolean = asBoolean

/** The same as value.asBoolean. */
@JvmName("asBooleanOfValue")
internal fun getAsBoolean(value: Int): Boolean = value.asBoolean

internal val Int.asDouble: Double
    get() = toDouble()
