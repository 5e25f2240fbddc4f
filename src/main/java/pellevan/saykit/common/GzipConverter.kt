/*
 * Declares string-to-bytes compress and bytes-to-string uncompress, with GzipConverterImpl created
 * by the factory.
 */
package pellevan.saykit.common

import pellevan.saykit.a.GzipConverterImpl

internal interface GzipConverter {
    fun compress(s: String): ByteArray

    fun uncompress(byteArray: ByteArray): String
}

internal fun GzipConverter(): GzipConverter =
    GzipConverterImpl()
