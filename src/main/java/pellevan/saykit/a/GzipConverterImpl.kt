/*
 * Compresses a string to gzip bytes and decompresses them back into text.
 */
package pellevan.saykit.a

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import pellevan.saykit.common.GzipConverter

/**
 * Gzip of UTF-8 text.
 */
internal class GzipConverterImpl : GzipConverter {
    /**
     * The gzip stream is closed inside use before toByteArray, so its trailer is already written.
     */
    override fun compress(s: String): ByteArray =
        ByteArrayOutputStream().also { output -> GZIPOutputStream(output).use { it.write(s.toByteArray()) } }.toByteArray()

    /**
     * The bytes are decoded as UTF-8, the default charset of bufferedReader.
     */
    override fun uncompress(byteArray: ByteArray): String =
        GZIPInputStream(byteArray.inputStream()).bufferedReader().use { it.readText() }
}
