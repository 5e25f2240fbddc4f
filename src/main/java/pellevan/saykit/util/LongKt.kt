package pellevan.saykit.util

/**
 * The value as an Int, held at Int.MIN_VALUE and Int.MAX_VALUE instead of wrapping around.
 */
internal val Long.asInt: Int
    get() = coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()

/** The same as asInt. */
@JvmName("asIntOf")
internal fun Long.getAsInt(): Int = asInt
