package pellevan.saykit.common

/**
 * Decodes Brotli-compressed UTF-8 text.
 */
internal interface BrotliConverter {
    fun convert(bytes: ByteArray): String
}
