/*
 * Boolean helpers: asInt maps true to 1 and false to 0, and not negates.
 */
package pellevan.saykit.util

internal inline val Boolean.asInt: Int
    get() = if (this) 1 else 0

internal inline val Boolean.not: Boolean
    get() = !this
