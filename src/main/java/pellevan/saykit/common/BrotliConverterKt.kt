/*
 * Factory that returns a new BrotliConverterImpl on each call and takes no dependencies.
 */
package pellevan.saykit.common

import pellevan.saykit.a.BrotliConverterImpl

internal fun BrotliConverter(): BrotliConverter {
    return BrotliConverterImpl()
}
