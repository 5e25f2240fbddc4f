/*
 * Wraps a Boolean; the private constructor leaves only the shared False and True instances.
 */
package pellevan.saykit.util.gson.type

internal class IntBoolean private constructor(
    val value: Boolean,
) {
    companion object {
        val False = IntBoolean(false)
        val True = IntBoolean(true)
    }
}
