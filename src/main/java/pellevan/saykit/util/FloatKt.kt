/*
 * Float conversions; toStringWithDot replaces every comma in toString output with a dot.
 */
package pellevan.saykit.util

internal val Float.asDouble: Double
    get() = toDouble()

internal val Float.asStringWithDot
    get() = toStringWithDot()

internal fun Float.toStringWithDot() = toString().replace(",", ".")
