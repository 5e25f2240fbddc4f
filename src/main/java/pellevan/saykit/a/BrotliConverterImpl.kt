/*
 * Decodes Brotli-compressed bytes into one string, read in full and then closed by use.
 */
package pellevan.saykit.a

import org.brotli.dec.BrotliInputStream
import pellevan.saykit.common.BrotliConverter

internal class BrotliConverterImpl : BrotliConverter {
    override fun convert(bytes: ByteArray): String =
        BrotliInputStream(bytes.inputStream()).bufferedReader().use { it.readText() }
}
