/*
 * Maps integer compression codes to a compression kind.
 */
package pellevan.saykit.data

internal enum class ESKCompressionType(private val type: Int) {
    GZIP(1),
    Brotli(2);

    companion object {
        fun create(type: Int): ESKCompressionType? {
            if (type == Brotli.type) return Brotli
            if (type == GZIP.type) return GZIP
            // Unknown codes, such as 0 or 3, yield null, so callers must handle that case.
            return null
        }
    }
}
